/*
 * Base activity that sets up an edge-to-edge, screen-on, black window with four host views plus a
 * prompt overlay and a loading overlay, and keeps track of the usable layout size. Size data flows
 * from InsetsRunnable, which writes availWidth/availHeight and the bar fields, into
 * updateLayoutMetrics, which recomputes layoutWidth/layoutHeight and resizes both overlays;
 * subclasses then learn the size through onLayoutChanged. The display listener and
 * onConfigurationChanged run the same recompute-and-notify path. Permission helpers keep one state
 * per group (1 granted, 0 not granted or request in flight, -1 refused with no system dialog left)
 * and remember a first-request flag per request code in PrefStore. onCreate must run first,
 * because the helpers may call promitView.show.
 */
package com.aldeza.fldpublic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldeza.fldpublic.myview.lxLoadView;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DisplayCutoutHelper;
import unnamed.LocaleWrapper;
import unnamed.Log;
import unnamed.MusicScanner;
import unnamed.PrefStore;

/**
 * Subclasses hook in through onResumed, onLayoutReady and onLayoutChanged, whose base versions are
 * empty.
 */
public class ActBasic extends AppCompatActivity {

    //取当前时间
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    /**
     * SS pads milliseconds to at least two digits, so 5 ms prints as 05 while 123 ms prints as
     * 123, giving stamps of 16 or 17 characters.
     */
    public static SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public String m_strTip = "";

    /**
     * Each state is written by the request helpers and can be raised to 1 later by
     * onRequestPermissionsResult when the system dialog returns a grant.
     */
    public int locationPermState = 0;   //定位
    public int storagePermState = 0;    //存储
    public int notifyPermState = 0;     //通知
    public int musicPermState = 0;      //音频扫描

    protected ViewGroup bgView = null;
    /**
     * Filled in onCreate with keys 0 to 3; any other key makes getMainView return null.
     */
    private final Map mainViews = new HashMap<Integer, View>();
    protected lxLoadView loadView = null;
    protected lxPromitView promitView = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler handler = new Handler();

    //-------------------------------------------------------------
    public int statusBarHeight = 0, navBarHeight = 0;
    /**
     * While false, the first back press finishes the activity; when true, a second press within
     * 2000 ms is needed.
     */
    private boolean doubleClickExit = false;
    private long lastBackPressTime = 0;

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    protected DisplayManager.DisplayListener displayListener = null;

    /**
     * Returns 1 when every permission is granted. Otherwise, with isTip false, it returns 0
     * without asking. With isTip true it shows the system dialog and returns 0 when this is the
     * first request for the code or a rationale applies, and returns -1 when neither holds. The
     * dialog's outcome arrives later in onRequestPermissionsResult.
     */
    public int requestPermissionGroup(String[] perms, int rqCode, boolean isTip)
    {
        // The tag only labels log lines, e.g. code 100 logs as FL.
        String tag = (rqCode == TB_MENU_REQUEST_W_STORGE?"WR":(
                rqCode == TB_MENU_REQUEST_LOCATION?"FL":(
                   rqCode == TB_MENU_REQUEST_NOTIFY?"Ntf": (rqCode==TB_MENU_REQUEST_MUSIC_SCAN?"音频扫描":"OT"))));

        if(getPermission_RequestAndCheck(this, perms)) {
            Log.info("ActBasic", "RequestPower[%s]: 有权限", tag);
            return 1;

        } else {
            if(isTip)
            {
                // The flag is stored under the request code as a string, e.g. "100"; the default
                // of true means this group was never asked.
                Object dwRet = PrefStore.get(this, "" + rqCode, true);
                boolean isFirstRequest = (dwRet instanceof Boolean && (boolean)dwRet);
                boolean result = false;
                // result ends true if the system advises a rationale for any permission in the
                // group; the loop stops at the first one.
                for(String perm: perms) {
                    result = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                    if(result) break;
                }
                Log.warn("ActBasic", "RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d", tag, (result?1:0), (isFirstRequest?1:0));
                //第一次申请, 或用户决绝且不再询问
                if(result||isFirstRequest) {
                    if(isFirstRequest) {
                        // Cleared before asking, so on a later call a false rationale is read as
                        // permanent refusal.
                        PrefStore.put(this, "" + rqCode, false);
                    }
                    ActivityCompat.requestPermissions(this, perms, rqCode);
                } else {
                    // The system dialog would not appear now, so -1 tells callers to offer the
                    // settings prompt instead.
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * With isRequest false this only checks, because requestPermissionGroup never returns -1 then;
     * with true, a -1 result shows a prompt whose Ok button opens the app's details settings.
     */
    public int requestLocationPermission(boolean isRequest)
    {
        locationPermState = requestPermissionGroup(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, TB_MENU_REQUEST_LOCATION, isRequest);
        if(locationPermState==-1)
        {
            promitView.show(getString(R.string.promitview_title),
                    getString(R.string.lcPermissionRqTip),
                    getString(R.string.tip_NoBtn),
                    getString(R.string.tip_YesBtn),
                    -1,
                    new com.aldeza.fldpublic.myview.PromptListener(){
                        @Override
                        public void onContentView(lxPromitView pv, TextView tv) {
                        }

                        @Override
                        public void onButtonClick(lxPromitView pv, com.aldeza.fldpublic.myview.PromptButton btn) {
                            // Only Ok dismisses the prompt and opens settings; other buttons are
                            // not handled in this listener.
                            if(btn == com.aldeza.fldpublic.myview.PromptButton.Ok) {
                                pv.dismiss();
                                lgUtil.openAppDetailsSettings(ActBasic.this);
                            }
                        }
                    });
        }
        return locationPermState;
    }

    /**
     * MusicScanner decides both the shortcut check and the permission list; a -1 result leads to
     * the brand permission settings screen rather than app details.
     */
    public int requestMusicPermission(boolean isRequest)
    {
        if(MusicScanner.hasPermission(this)) {
            musicPermState = 1;
        } else {
            musicPermState = requestPermissionGroup(MusicScanner.getPermissions(), TB_MENU_REQUEST_MUSIC_SCAN, isRequest);
        }
        if(musicPermState==-1)
        {
            promitView.show(getString(R.string.promitview_title),
                    getString(R.string.rwPermissionMusicScanTip),
                    getString(R.string.tip_NoBtn),
                    getString(R.string.tip_YesBtn),
                    -1,
                    new com.aldeza.fldpublic.myview.PromptListener(){
                        @Override
                        public void onContentView(lxPromitView pv, TextView tv) {
                        }

                        @Override
                        public void onButtonClick(lxPromitView pv, com.aldeza.fldpublic.myview.PromptButton btn) {
                            if(btn == com.aldeza.fldpublic.myview.PromptButton.Ok) {
                                pv.dismiss();
                                lgUtil.openBrandPermissionSettings(ActBasic.this);
                            }
                        }
                    });
        }
        return musicPermState;
    }

    /**
     * All listed permissions must be granted, and the loop stops at the first one that is not. An
     * empty array returns false because result starts false. A NameNotFoundException also yields
     * false.
     */
    private boolean getPermission_RequestAndCheck(Context context, String[] permArray){
        try {
            int targetSdkVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            // Apps targeting API 23 or above use Context.checkSelfPermission; lower targets use
            // PermissionChecker.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                boolean result = false;
                for(String perm: permArray) {
                    result = context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
                    if(!result) return false;
                }
                return result;
            } else {
                boolean result = false;
                for(String perm: permArray) {
                    result = PermissionChecker.checkSelfPermission(context, perm) == PermissionChecker.PERMISSION_GRANTED;
                    if(!result) return false;
                }
                return result;
            }
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Storage is treated as granted on any API above 28 without asking. Below that,
     * WRITE_EXTERNAL_STORAGE goes through requestPermissionGroup, and a -1 result shows a prompt
     * pointing to the brand permission settings.
     */
    public int requestStoragePermission(boolean isRequest)
    {
        if (Build.VERSION.SDK_INT > 28) {
            storagePermState = 1;
        } else if (Build.VERSION.SDK_INT >= 30) {
            storagePermState = Environment.isExternalStorageManager()? 1:0;
            if(storagePermState != 1 && isRequest) {
                promitView.show(getString(R.string.promitview_title),
                        getString(R.string.rwPermissionRqTip),
                        getString(R.string.tip_NoBtn),
                        getString(R.string.tip_YesBtn),
                        -1,
                        new com.aldeza.fldpublic.myview.PromptListener(){
                            @Override
                            public void onContentView(lxPromitView pv, TextView tv) {
                            }

                            @Override
                            public void onButtonClick(lxPromitView pv, com.aldeza.fldpublic.myview.PromptButton btn) {
                                if(btn == com.aldeza.fldpublic.myview.PromptButton.Ok) {
                                    pv.dismiss();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION) ;
                                    startActivityForResult(intent, 999);
                                }
                            }
                        });
            }
        } else {
            storagePermState = requestPermissionGroup(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TB_MENU_REQUEST_W_STORGE, isRequest);
            if(storagePermState==-1)
            {
                promitView.show(getString(R.string.promitview_title),
                        getString(R.string.rwPermissionRqTip),
                        getString(R.string.tip_NoBtn),
                        getString(R.string.tip_YesBtn),
                        -1,
                        new com.aldeza.fldpublic.myview.PromptListener(){
                            @Override
                            public void onContentView(lxPromitView pv, TextView tv) {
                            }

                            @Override
                            public void onButtonClick(lxPromitView pv, com.aldeza.fldpublic.myview.PromptButton btn) {
                                if(btn == com.aldeza.fldpublic.myview.PromptButton.Ok) {
                                    pv.dismiss();
                                    lgUtil.openBrandPermissionSettings(ActBasic.this);
                                }
                            }
                        });
            }
        }
        return storagePermState;
    }

    public ActBasic() {
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Attaching the context returned by LocaleWrapper.wrap means resources for this activity
        // load through that wrapper from the start.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public lxLoadView getLoadView() {
        return loadView;
    }
    public lxPromitView getPromitView() {
        return promitView;
    }
    /**
     * The cast holds because onCreate stores only ViewGroups.
     */
    public ViewGroup getMainView(Integer idx) {
        return (ViewGroup) mainViews.get(idx);
    }

    /**
     * Both sizes stay 0 until updateLayoutMetrics first runs in onCreate.
     */
    public float getLayoutWidth(){
        return layoutWidth;
    }
    public float getLayoutHeight(){
        return layoutHeight;
    }
    public int getStoragePermState(){
        return storagePermState;
    }

    /**
     * Any display change reapplies the content margins, recomputes the layout size and notifies
     * subclasses. The null handler makes callbacks run on the calling thread's looper, which is
     * the main thread when called from onCreate.
     */
    private void registerDisplayCallbacks() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(
                displayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int i) {
                    }

                    @Override
                    public void onDisplayRemoved(int i) {
                    }

                    @Override
                    public void onDisplayChanged(int i) {
                        getWindowManager().getDefaultDisplay().getRotation();
                        setContentMargin();
                        updateLayoutMetrics();   //获取实际高度
                        onLayoutChanged(getLayoutWidth(), getLayoutHeight());
                    }
                }, null
        );
    }

    /**
     * Trace with doubleClickExit true: the first press is more than 2000 ms after the initial time
     * 0, so it shows the hint and records the time. A second press 1500 ms later finishes the
     * activity, while one 2500 ms later shows the hint again and restarts the window.
     */
    private void handleBackPress()
    {
        long now = System.currentTimeMillis();
        boolean needQuit = !doubleClickExit || (now - lastBackPressTime <= 2000);
        if(!needQuit) {
            //  再按一次退出
            lastBackPressTime = System.currentTimeMillis();
            lgUtil.showToast(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            // The toast is cancelled so the hint does not stay on screen after the activity
            // finishes.
            lgUtil.cancelToast();
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        handleBackPress();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // The locale is reapplied every time the activity becomes visible, before the base class's
        // start handling.
        applyLocale();
        super.onStart();
    }

    public void applyLocale() {
        LocaleWrapper.wrap(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subclass hook runs after the base resume has completed.
        onResumed();
        Locale.SIMPLIFIED_CHINESE.getLanguage();
        Locale.CHINESE.getLanguage();
        Locale.TRADITIONAL_CHINESE.getCountry();
    }

    public void onResumed(){

    };

    /**
     * Written by InsetsRunnable as the content view size minus system-bar insets; 0 means no inset
     * pass has run yet, so updateLayoutMetrics falls back to display metrics.
     */
    public float availWidth = 0;
    public float availHeight = 0;
    /**
     * Called from onCreate, onConfigurationChanged, the display listener and InsetsRunnable; each
     * caller then passes the result to onLayoutChanged.
     */
    void updateLayoutMetrics() {
        hasCutout = lgUtil.hasNotch(this);   //是否有刘海
        statusBarInset = lgUtil.getStatusBarHeight(this);   //状态栏高度
        navBarInset = lgUtil.getNavigationBarHeight(this);  //底部导航栏的高度
        // Values below one pixel, negatives included, count as no bar.
        if(barHeight < 1) {
            barHeight = 0;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 2% of the shorter screen side, e.g. 1080x2400 gives 21.6 px.
        short_edge_margin = Math.min(dm.widthPixels, dm.heightPixels) * 0.02f;

        //1. 手机可用区域
        layoutWidth = availWidth==0?dm.widthPixels :availWidth;
        layoutHeight = availHeight==0?dm.heightPixels:availHeight;
        String.format(Locale.ENGLISH, "lxSetLayout 栏高:%d  %4.0f %4.0f  %4.0f ---",
                navBarVisible ? 1 : 0, layoutWidth, layoutHeight, barHeight);

        //3. window信息
        isPortrait = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
        // When the navigation bar is hidden, barHeight is added back along the axis where it would
        // sit: to the height in portrait and to the width in landscape.
        if(isPortrait) {
            layoutHeight = layoutHeight +  (navBarVisible?0:barHeight);
            logPortraitSize(layoutWidth, layoutHeight);

        } else {
            layoutWidth =  layoutWidth + (navBarVisible?0:barHeight);
            logLandscapeSize(layoutWidth, layoutHeight);
        }
        String.format(Locale.ENGLISH, "lxSetLayout 栏高:%d  %4.0f %4.0f  %4.0f +++",
                navBarVisible ? 1 : 0, layoutWidth, layoutHeight, barHeight);

        //计算各种布局
        lgUtil.setViewBounds(0, 0, layoutWidth, layoutHeight, promitView);
        lgUtil.setViewBounds(0, 0, layoutWidth, layoutHeight, loadView);
        Log.debug("ActBasic", "屏幕 WxH:%.0fx%.0f", layoutWidth, layoutHeight, isPortrait);
    }
    private void logPortraitSize(float w, float h){
        Log.debug("ActBasic", "竖屏 WxH:%.0fx%.0f", w, h);
    }

    private void logLandscapeSize(float w, float h){
        Log.debug("ActBasic", "横屏 WxH:%.0fx%.0f", w, h);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used when the all-files-access settings screen is launched; on
        // return the state is reread, and it becomes 0 below API 30.
        if (requestCode == 999) {
            storagePermState = Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager() ? 1 : 0;
        }
        //将结果转发给所有Fragment
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            // Every fragment gets every result whatever its request code, so fragments must filter
            // by code themselves.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //只要有一项权限被授予，就记录该组已获得权限
        for (int idx = 0; idx < permissions.length; idx++) {
            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            switch (requestCode) {
                case TB_MENU_REQUEST_LOCATION:
                    locationPermState = 1;
                    break;
                case TB_MENU_REQUEST_W_STORGE:
                    storagePermState = 1;
                    break;
                case TB_MENU_REQUEST_NOTIFY:
                    notifyPermState = 1;
                    break;
                case TB_MENU_REQUEST_MUSIC_SCAN:
                    musicPermState = 1;
                    break;
                default:
                    break;
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWindow(getWindow());
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The display listener is unregistered so DisplayManager stops holding this activity.
        // removeActivity pairs with addActivity in onCreate.
        lgUtil.cancelToast();
        if (displayListener != null) {
            ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        lxApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    //--------------------------------------------------------------
    private boolean hasCutout = false;
    private float statusBarInset = 0;
    private float navBarInset = 0;

    //---------------------------------------------------------------------------------------------
    /*  正常界面尺寸 */
    private float layoutWidth = 0;
    private float layoutHeight = 0;

    private static void updateWindow(Window window) {
    }

    //----------------------------------------------------------------------------------------------
    private static final int TB_MENU_REQUEST_LOCATION = 100;
    private static final int TB_MENU_REQUEST_W_STORGE = 101;
    private static final int TB_MENU_REQUEST_NOTIFY = 102;
    private static final int TB_MENU_REQUEST_MUSIC_SCAN = 103;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // Replacing the stored intent makes later getIntent calls return the newest one.
            setIntent(intent);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int i = newConfig.orientation;
        applyLocale();
        updateLayoutMetrics();
        onLayoutChanged(layoutWidth, layoutHeight);
        super.onConfigurationChanged(newConfig);
    }

    //方向改变
    public void onLayoutChanged(float w, float h) {

    }
    // 所有视图都初始化完毕后, 只执行一次
    protected void onLayoutReady(){

    }

    /**
     * Order matters: window flags come first, then registration with the application, inflation,
     * removal of restored fragments and the host-view map. The overlays are created before the
     * permission checks that may show prompts, then the display listener is registered. Metrics
     * are computed before the one-time onLayoutReady, and the inset listener is installed before
     * the first size report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars; setContentMargin later turns the bar insets into
        // margins.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//P api 28
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edge mode lets the window extend into a cutout on the screen's short edges
            // from API 28 on.
            DisplayCutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        lxApplication.getInstance().addActivity(this);
        setContentView(R.layout.act_basic);


        lgUtil.setNavigationBarColor2(ActBasic.this, 0xFF000000);

        // After a recreation, every fragment the FragmentManager restored is removed so subclasses
        // start from an empty set; commitAllowingStateLoss commits without the state-saved check.
        if (savedInstanceState != null) {
            //恢复状态时，清除FragmentManager保留的所有Fragment
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> frags = fm.getFragments();
            int nCount = (frags == null ? 0 : frags.size());
            if (frags != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment frag : frags) {
                    ft.remove(frag);
                }
                ft.commitAllowingStateLoss();
            }
        }

        applyLocale();
        mainViews.clear();
        // Keys 0 to 3 are the indices accepted by getMainView.
        mainViews.put(0, (ViewGroup)findViewById(R.id.act_main0_view));
        mainViews.put(1, (ViewGroup)findViewById(R.id.act_main1_view));
        mainViews.put(2, (ViewGroup)findViewById(R.id.act_main2_view));
        mainViews.put(3, (ViewGroup)findViewById(R.id.act_main3_view));

        bgView = findViewById(R.id.act_bg_view);
        bgView.setVisibility(View.VISIBLE);
        if(bgView!=null) {
            // The loading view is added after the prompt, so as the later child it is drawn above
            // it by default.
            promitView = new lxPromitView(this);
            bgView.addView(promitView);
            loadView = new lxLoadView(this);
            bgView.addView(loadView);
        }
        //注册回调在处理布局前执行
        registerDisplayCallbacks();


        // Passing false only checks the current grants: requestPermissionGroup cannot return -1
        // then, so no dialog or prompt appears here.
        if (ActMain.isPrivacyAccepted(this)) {
            requestLocationPermission(false);
            requestStoragePermission(false);
        }
        //获取实际高度
        updateLayoutMetrics();
        //初始化完成
        onLayoutReady();
        // Each inset dispatch posts an InsetsRunnable so it runs after layout, when the view's
        // width and height match the new frame. Returning the insets unconsumed lets child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            v.post(new InsetsRunnable(ActBasic.this, v, insets));
            return insets;
        });
        // This first report uses display-metric sizes, because no InsetsRunnable has run yet and
        // availWidth/availHeight are still 0.
        onLayoutChanged(layoutWidth, layoutHeight);

        Log.debug("ActBasic", "onCreate");

    }

    private float short_edge_margin = 0.0f;
    private float barHeight = 0.0f;
    private boolean isPortrait = false;

    //将系统栏边距设置为内容视图的外边距
    void setContentMargin()
    {
        View content;
        ViewGroup rootView = findViewById(android.R.id.content);
        content = rootView.getChildAt(0);
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(rootView);
        // Without root insets, e.g. before the view is attached, all four margins fall back to 0.
        Insets result = Insets.NONE;
        if (windowInsets != null) {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            result = insets;
            String.format(Locale.ENGLISH, "onOrientationChanged: [%3d, %3d, %3d, %3d]",
                    insets.left, insets.top, insets.right, insets.bottom);
        }

        // Only layout params that carry margins are updated; for example, a top inset of 80 and a
        // bottom inset of 126 become topMargin 80 and bottomMargin 126.
        if (content != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            if (params != null) {
                params.topMargin = result.top;
                params.leftMargin = result.left;
                params.rightMargin = result.right;
                params.bottomMargin = result.bottom;
                content.setLayoutParams(params);
            }
        }
    }

    Insets navInsets = Insets.NONE;
    /**
     * Stays false until the first inset pass, so until then updateLayoutMetrics treats the
     * navigation bar as hidden.
     */
    boolean navBarVisible = false;
}
