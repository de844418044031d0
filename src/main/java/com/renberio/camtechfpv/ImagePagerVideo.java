/*
 * Full-screen playback screen for a video URL passed in the launching intent, drawing decoded
 * frames from an lgAVPlayer into an lgXxhView with a top bar and a bottom bar of controls that
 * auto-hide. The player reports state changes and frames through the AVPlayerInterface callbacks,
 * which update the play button, cached playback times and the main-thread handler. The static
 * accessors give the helper listener, runnable and handler classes, each built with this activity,
 * access to its private views, times and methods. A 4-second runnable on the handler hides the
 * controls; showing them or pressing play/pause restarts it.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.lxGlView.lgXxhView;
import com.briviLio.lgAVPlayer;
import com.tools.lgUtil;

import java.util.Locale;

import unnamed.SeekBarListener;
import unnamed.HideControlsRunnable;
import unnamed.TopLayoutAnimListener;
import unnamed.BottomLayoutAnimListener;
import unnamed.PlayerHandler2;
import unnamed.VideoTouchListener;

public class ImagePagerVideo extends Activity implements View.OnClickListener, lgAVPlayer.AVPlayerInterface {

    /**
     * Intent extra key read in onCreate; without this extra no playback starts and no seek
     * listener is attached.
     */
    public static String videoUrlKey = "VIDEO_URL";

    private lgXxhView videoView;
    private ImageView backButton, playButton;
    private TextView videoNameView, playTimeView, totalTimeView, loadingText;
    private SeekBar seekBar;
    private FrameLayout videoLayout;
    private View topLayout, bottomLayout;
    private lgAVPlayer player = null;
    /**
     * Most recent state delivered by lgAVPlayerSateCallback, stored before the switch acts on it.
     */
    lgAVPlayer.Ste lastState;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

    /**
     * 用于隐藏控制栏的Runnable
     */
    private Runnable hideRunnable = new HideControlsRunnable(this);

    /**
     * 主线程消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new PlayerHandler2(this);

    /**
     * Starts true, so the first play-button tap pauses; updatePlayButton keeps it matched to state
     * callbacks so later taps toggle from the real state.
     */
    private boolean playing = true;

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new VideoTouchListener(this);

    /**
     * Cached from the player on each non-null frame so helpers can read them through getCurTimeMs
     * and getDurTimeMs.
     */
    private long curTimeMs = 0, durTimeMs = 0;

    public static SeekBar getSeekBar(ImagePagerVideo video) {
        return video.seekBar;
    }

    public static void accessFormatTimeText(ImagePagerVideo video, long cTimeMs, long dTimeMs) {
        video.formatTimeText(cTimeMs, dTimeMs);
    }

    public static long getDurTimeMs(ImagePagerVideo video) {
        return video.durTimeMs;
    }

    public static lgAVPlayer getPlayer(ImagePagerVideo video) {
        return video.player;
    }

    public static Runnable getHideRunnable(ImagePagerVideo video) {
        return video.hideRunnable;
    }

    public static Handler getHandler(ImagePagerVideo video) {
        return video.handler;
    }

    public static void accessToggleControlVisibility(ImagePagerVideo video) {
        video.toggleControlVisibility();
    }

    public static View getTopLayout(ImagePagerVideo video) {
        return video.topLayout;
    }

    public static View getBottomLayout(ImagePagerVideo video) {
        return video.bottomLayout;
    }

    public static TextView getTotalTimeView(ImagePagerVideo video) {
        return video.totalTimeView;
    }

    public static long getCurTimeMs(ImagePagerVideo video) {
        return video.curTimeMs;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_videoplayer);

        // 屏幕宽高（像素）
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        player = new lgAVPlayer(this);
        player.Interface = this;

        playTimeView = findViewById(R.id.reviewplay_time);
        totalTimeView = findViewById(R.id.reviewtotal_time);

        playButton = findViewById(R.id.reviewplay_btn);
        seekBar = findViewById(R.id.reviewseekbar);
        videoNameView = findViewById(R.id.reviewvideonames);
        videoView = findViewById(R.id.reviewv1);
        topLayout = findViewById(R.id.reviewvideo_top_layout);
        bottomLayout = findViewById(R.id.reviewvideo_bottom_layout);
        videoLayout = findViewById(R.id.reviewvideolayout);
        loadingText = findViewById(R.id.loading);
        backButton = findViewById(R.id.reviewvideoback_btn);


        float replayVideoBaseHeight, videoBackSize, videoTableSize;
        // Tablets get smaller design-unit sizes for the top bar, back button and title text than
        // phones.
        if(lgUtil.isTablet(this)) {
            replayVideoBaseHeight = 50;
            videoBackSize = 40;
            videoTableSize = 28;
        } else {
            replayVideoBaseHeight = 60;
            videoBackSize = 50;
            videoTableSize = 30;
        }

        // 设置顶部控制栏高度
        float replayVideoHeight = replayVideoBaseHeight / MyApplication.designHeight * height;
        topLayout.getLayoutParams().height = (int) replayVideoHeight;

        // 设置顶部返回按钮大小
        float videoBackHeight = videoBackSize / MyApplication.designHeight * height;
        // Width and height share the same value, so the back button stays square.
        backButton.getLayoutParams().width = (int) videoBackHeight;
        backButton.getLayoutParams().height = (int) videoBackHeight;

        // The size is given in raw pixels so the title scales with screen height and not with the
        // density-based sp unit.
        videoNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * (videoTableSize / MyApplication.designHeight));
        videoNameView.setText("视频播放");

        String url = getIntent().getStringExtra(videoUrlKey);
        if(url != null) {
            startPlayback(url);
            seekBar.setOnSeekBarChangeListener(seekListener);
        }

        videoView.setOnTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startPlayback(String playURL) {
        Log.e("url", "url = " + playURL);
        if (playURL == null) {
            return;
        }

        // Frames and state changes for this URL arrive afterwards through lgAVPlayerStreamCallback
        // and lgAVPlayerSateCallback.
        player.StartPlay(-1, playURL);

        videoView.requestFocus();

        // Removing first keeps only one hide pending if playback is started again.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4 * 1000);

        videoLayout.setOnTouchListener(touchListener);
    }

    /**
     * 控制顶部和底部布局切换显示与隐藏
     */
    private void toggleControlVisibility() {
        // Only the top bar is checked; both bars are shown and hidden together, so the bottom bar
        // is assumed to match.
        if (topLayout.getVisibility() == View.VISIBLE) {
            // Stops any animation still running from a quick earlier tap before the new one
            // starts.
            topLayout.clearAnimation();
            Animation trailingAnimation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            trailingAnimation.setAnimationListener(new TopLayoutAnimListener(this));
            topLayout.startAnimation(trailingAnimation);

            bottomLayout.clearAnimation();
            Animation trailingAnimation1 = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            trailingAnimation1.setAnimationListener(new BottomLayoutAnimListener(this));
            bottomLayout.startAnimation(trailingAnimation1);

            // The bars are already leaving, so a pending auto-hide is cancelled rather than left
            // to fire on hidden controls.
            handler.removeCallbacks(hideRunnable);

        } else {
            // The bar must be visible before its entry animation starts, or the animation would
            // not be seen.
            topLayout.setVisibility(View.VISIBLE);
            topLayout.clearAnimation();
            Animation trailingAnimation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            topLayout.startAnimation(trailingAnimation);

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.clearAnimation();
            Animation trailingAnimation1 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            bottomLayout.startAnimation(trailingAnimation1);

            handler.removeCallbacks(hideRunnable);
            // Shown controls hide again after 4 seconds unless refreshHideTimer or another toggle
            // restarts the countdown.
            handler.postDelayed(hideRunnable, 4 * 1000);
        }
    }

    /**
     * 刷新几秒钟不操作就隐藏控制栏的定时器
     */
    private void refreshHideTimer() {
        // Only restarts the countdown while the controls are visible; when hidden no hide needs
        // scheduling.
        if (topLayout.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 4 * 1000);
        }
    }

    /**
     * 将进度转为mm:ss/mm:ss格式的进度文本
     */
    private void formatTimeText(long cTimeMs, long dTimeMs) {
        // Integer division drops the milliseconds; for example, 125500 ms gives 125 s, shown as
        // 02:05.
        long cTotalSec = cTimeMs / 1000;
        long cSec = cTotalSec % 60, cMin = cTotalSec / 60;
        long dTotalSec = dTimeMs / 1000;
        // Minutes are not folded into hours, so lengths of 100 minutes or more print three minute
        // digits.
        long dSec = dTotalSec % 60, dMin = dTotalSec / 60;

        Log.w("SetTimeText", "SetTimeText: curTimeMs:" + cTimeMs+"  durTimeMs:"+dTimeMs);

        // A fixed English locale keeps ASCII digits whatever the device language.
        String progressText = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", cMin, cSec, dMin,dSec);
        playTimeView.setText(progressText);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reviewplay_btn) {
            playing = !playing;
            updatePlayButton(playing);
            // The flag has already been flipped, so true here means the user asked to resume.
            if(playing) {
                player.ContinuePlay();
            } else {
                player.PausePlay();
            }
            // A play/pause tap counts as activity and delays the auto-hide.
            refreshHideTimer();
        } else if (id == R.id.reviewvideoback_btn) {
            finish();
        }
    }

    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste ste) {
        Log.d("lgAVPlayerSateCallback", "lgAVPlayerSateCallbac: " + ste);
        // Stored before acting so the state is recorded even for values that the switch ignores.
        lastState = ste;
        switch (ste) {
            case Open:
                // Opening only posts a message, so the handler, not this callback, reacts to the
                // open state.
                handler.sendEmptyMessage(101);
                break;
            case Start:
                updatePlayButton(true);
                break;
            case Pause:
                updatePlayButton(false);
                break;
            case Stop:
                stopAndFinish();
                // The final times are written after finish() is requested; the views still exist
                // because the activity is not destroyed immediately.
                formatTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
                break;
            default:
                break;
        }
    }

    private void stopAndFinish() {
        player.StopPlay();
        updatePlayButton(false);
        finish();
    }

    private void updatePlayButton(boolean playing) {
        // Writes the field as well as the icon, so player-driven changes also set what the next
        // button tap toggles from.
        this.playing = playing;
        playButton.setImageResource(this.playing ? R.drawable.video_btn_on : R.drawable.video_btn_down);
    }

    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer player, long time, byte[] videoData, int videoDataLen, int width, int height) {
        // Null frames change nothing: the loading text stays shown and no times or messages are
        // updated.
        if (videoData != null) {
            loadingText.setVisibility(View.GONE);

            if (videoView != null) {
                videoView.a(videoData, width, height);
            }

            curTimeMs = player.GetCurTimeMs();
            durTimeMs = player.GetDurTimeMs();

            // Tells the handler that fresh times are cached in curTimeMs and durTimeMs.
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    public void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] tailData) {
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The activity stops being the player's callback target before the player is stopped
            // and released.
            player.Interface = null;
            player.StopPlay();
            player.lgAvRelease();
        }

        handler.removeMessages(0);
        // A null token removes every pending callback and message, including a scheduled hide, so
        // none of them runs on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Finishes without calling super, leading to the same teardown in onDestroy.
        finish();
    }
}
