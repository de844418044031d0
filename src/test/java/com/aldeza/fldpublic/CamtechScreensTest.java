/*
 * Launches MainActivity, the control screen and the files, help, privacy and video player screens
 * under Robolectric, and checks what their buttons, prompts and links start, store or send. Each
 * screen is built through start, which records its controller in started so tearDown can destroy
 * whatever is still alive before Cleanup.closeAll stops the devices. The main looper is idled
 * after each launch and click, so work those post has run before an assertion reads state. Control
 * tests go through openControl, which prepares the Wi-Fi name, the accelerometer and the UAVSDK
 * frame list, then reaches the control screen through MainActivity's Start and reads sent frames
 * back from drone.ctlMsgs.
 */
package com.aldeza.fldpublic;

import static com.aldeza.fldpublic.Screens.idle;
import static com.aldeza.fldpublic.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldeza.fldpublic.lxCtrlView.lxUavCtrlView;
import com.aldeza.fldpublic.myview.lxLineBtn;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.briviLio.ShadowlxPro;
import com.example.sdk.UAVSDK;
import com.lxGlView.lgXxhView;
import com.renberio.camtechfpv.ActivityPrivacy;
import com.renberio.camtechfpv.FilesActivity;
import com.renberio.camtechfpv.HelpActivity;
import com.renberio.camtechfpv.ImagePagerVideo;
import com.renberio.camtechfpv.MainActivity;
import com.renberio.camtechfpv.NewControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.PrefStore;

/**
 * The other version's screens (com.renberio.camtechfpv), started by the host and run
 * against the program's device layer, panels and albums.
 */
@RunWith(RobolectricTestRunner.class)
public class CamtechScreensTest {
    private Application app;
    /**
     * UAVSDK singleton whose ctlMsgs list collects each control frame the screen sends; it
     * outlives a test, so openControl empties it before a control screen starts.
     */
    private final UAVSDK drone = UAVSDK.getInstance();
    /**
     * Controllers built by start, in launch order; openControl relies on index 0 being
     * MainActivity's controller.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with consent withdrawn; tests that need it store true themselves
        // before launching a screen.
        PrefStore.put(app, "PrivacyKey", false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Skips activities already destroyed, for example one a test took down itself, so each
            // is taken down only once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // openControl puts the camera side out of range through this static flag, which would
        // otherwise stay false for later tests.
        ShadowlxPro.inRange = true;
        Cleanup.closeAll();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so the
        // returned activity is in the foreground.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Idles so work posted during launch, such as prompts and started screens, has run before
        // the caller inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, the given view
     * included; it returns null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // Matches only on exact string equality of the text, with any spans dropped by toString.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity act, int id) {
        // The id must exist in the current layout; idling afterwards lets handlers posted by the
        // click run before the caller asserts.
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull(intent);
        // Compares the explicit component class name, so intents that name only an action are
        // checked by action instead (see the Wi-Fi test).
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static lxPromitView prompt(MainActivity main) {
        // The consent prompt is the first lxPromitView found under the main layout.
        return find(main.findViewById(R.id.ActMainView), lxPromitView.class);
    }

    // ---- MainActivity ----

    @Test
    public void startAsksForConsentThenOpensControl() {
        MainActivity main = start(MainActivity.class, null);
        lxPromitView prompt = prompt(main);
        // not agreed: the prompt is up at launch, and Start shows it again instead of opening
        assertEquals(View.VISIBLE, prompt.getVisibility());
        click(main, R.id.act_main_start);
        // Without consent, Start starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Agreeing hides the prompt, stores consent and goes on to the control screen in one step.
        findText(prompt, app.getString(R.string.privacyAgree)).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue((Boolean) PrefStore.get(app, "PrivacyKey", false));
        assertStarted(NewControlActivity.class, shadowOf(main).getNextStartedActivity());
        // with consent Start opens control at once
        click(main, R.id.act_main_start);
        assertStarted(NewControlActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsAndPrivacyOpenTheProgramsScreens() {
        // Consent is stored first so that MainActivity shows no prompt over these buttons.
        PrefStore.put(app, "PrivacyKey", true);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.mainSet);
        assertStarted(ActSetup.class, shadowOf(main).getNextStartedActivity());
        click(main, R.id.act_main_Privacy);
        assertStarted(ActivityPrivacy.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void promptLinkOpensThePolicyAndAgreeThereClosesThePrompt() {
        // No consent is stored here, so the prompt is open at launch.
        MainActivity main = start(MainActivity.class, null);
        lxPromitView prompt = prompt(main);
        // Rebuilds the prompt's message by formatting privacyContent with the policy and terms
        // link texts, so findText can match it exactly.
        String content = String.format(app.getString(R.string.privacyContent), app.getString(R.string.privacyPolicyTxt), app.getString(R.string.privacyTermsServicesTxt));
        TextView message = findText(prompt, content);
        Spanned text = (Spanned) message.getText();
        // Offset of the first character of the terms text; the ClickableSpan covering it is the
        // terms link.
        int at = text.toString().indexOf(app.getString(R.string.privacyTermsServicesTxt));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(ActivityPrivacy.class, opened.intent);
        // The policy screen is started for a result under request code 202, with eIsTemsKey asking
        // it to open on the terms document.
        assertEquals(202, opened.requestCode);
        assertTrue(opened.intent.getBooleanExtra("eIsTemsKey", false));
        // Hands back RESULT_OK as ActivityPrivacy does after its accept button; the prompt must
        // close on that result.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void wifiButtonOpensTheWifiListOnceLocationIsAllowed() {
        PrefStore.put(app, "PrivacyKey", true);
        // Location is granted beforehand so the Wi-Fi button goes straight to the system settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class, null);
        // Drains any activity started at launch, so the next read returns the one the Wi-Fi button
        // started.
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.ActMainWiFiBtn);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = start(MainActivity.class, null);
        // The first back press only keeps the screen open; the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- NewControlActivity ----

    private NewControlActivity openControl() throws InterruptedException {
        // The drone side answers on this Wi-Fi name, and the control screen needs an accelerometer
        // to register with.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FLOW_720P_TEST");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowlxPro.inRange = false;
        // The lock matches the one lastFrame uses on the shared list; frames from earlier tests
        // are dropped so reads see only this screen's frames.
        synchronized (drone.ctlMsgs) {
            drone.ctlMsgs.clear();
        }
        PrefStore.put(app, "PrivacyKey", true);
        // the launch screen sets the devices up and connects; its Start opens control
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.act_main_start);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(NewControlActivity.class, intent);
        // Pauses and stops MainActivity as the system would when the control screen covers it;
        // index 0 holds it because openControl is the first start call in each of its tests.
        started.get(0).pause().stop();
        NewControlActivity act = start(NewControlActivity.class, intent);
        DeviceManager dm = DeviceManager.getInstance();
        // Returns only once the device manager is prepared and active and the UAV panel has
        // replaced any other panel.
        waitFor(() -> dm.isPrepared() && dm.isActive() && NewControlActivity.getControlView(act).view instanceof lxUavCtrlView);
        return act;
    }

    private byte[] lastFrame() throws InterruptedException {
        // Waiting 200 ms lets the last panel change reach at least one sent frame; the list must
        // not be empty or get throws.
        idle(200);
        synchronized (drone.ctlMsgs) {
            return drone.ctlMsgs.get(drone.ctlMsgs.size() - 1);
        }
    }

    @Test
    public void panelSticksReachTheDroneAsControlFrames() throws Exception {
        NewControlActivity act = openControl();
        lxUavCtrlView uav = (lxUavCtrlView) NewControlActivity.getControlView(act).view;
        // flight mode off: idle frames only
        assertEquals(0x80, lastFrame()[1] & 0xff);
        // Power on first, then a stick moved fully to one side.
        uav.onoffBtn.performClick();
        uav.eaSlider.setPosition(100, 50);
        byte[] f = lastFrame();
        // a ready drone gets the 20-byte frame, aileron to the right
        assertEquals(20, f.length);
        // Only the direction is checked here; CtrlScreenTest checks the exact byte values.
        assertTrue((f[2] & 0xff) > 0x80);
    }

    @Test
    public void photoAndRecordSaveIntoTheAlbumFolders() throws Exception {
        NewControlActivity act = openControl();
        lxUavCtrlView uav = (lxUavCtrlView) NewControlActivity.getControlView(act).view;
        File pics = new File(FileUtil.getDir(app, "WiFi UAV PIC"));
        // Counts files already there, since the folder persists; list is null if the folder does
        // not exist yet, which counts as zero.
        int before = pics.exists() ? pics.list().length : 0;
        uav.screenshotBtn.performClick();
        // One photo adds exactly one file.
        assertEquals(before + 1, pics.list().length);

        uav.recordBtn.performClick();
        // A recording screen reports a record state other than 0 and shows its record button as
        // on.
        assertTrue(NewControlActivity.getGlView(act).getRecState() != 0);
        assertTrue(NewControlActivity.getControlView(act).getRecordBtnState());
        // Only .mp4 files count; exactly one recording is expected in the folder.
        File[] recs = new File(FileUtil.getDir(app, "WiFi UAV REC")).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, recs.length);
        // A companion file with ".pic" appended to the recording's name is written beside it.
        assertTrue(new File(recs[0] + ".pic").isFile());
        // Waits for data to reach the file before stopping, so the stop ends a recording that has
        // actually started.
        waitFor(() -> recs[0].length() > 0);
        uav.recordBtn.performClick();
        assertEquals(0, NewControlActivity.getGlView(act).getRecState());
    }

    @Test
    public void hvCameraButtonSwitchesThePanel() throws Exception {
        lxUavCtrlView uav = (lxUavCtrlView) NewControlActivity.getControlView(openControl()).view;
        // Each click flips the button's state.
        uav.hvCamBtn.performClick();
        assertTrue(uav.getHvCamBtnState());
        uav.hvCamBtn.performClick();
        assertFalse(uav.getHvCamBtnState());
    }

    @Test
    public void aTapOnTheVideoMakesTheDroneFollow() throws Exception {
        NewControlActivity act = openControl();
        lxUavCtrlView uav = (lxUavCtrlView) NewControlActivity.getControlView(act).view;
        // Power on first; the follow button follows the power switch being on.
        uav.onoffBtn.performClick();
        uav.personFlowBtn.performClick();
        // The follow button asks in a dialog, and its negative button leads on to a toast asking
        // for the target.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertEquals(app.getString(R.string.lossFollowSelectTheTarget), ShadowToast.getTextOfLatestToast());
        // a tap right of the middle: the drone boxes the target there and the rudder turns to it
        View rect = act.findViewById(R.id.track_RectView);
        assertEquals(View.VISIBLE, rect.getVisibility());
        // A tap at three quarters of the width and half the height, sent as a down then an up
        // event.
        float x = 0.75f * rect.getWidth(), y = 0.5f * rect.getHeight();
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        // Byte 5 above centre 0x80 means the rudder moves toward the right-hand target.
        assertTrue((lastFrame()[5] & 0xff) > 0x80);
        // Stops tracking so it does not carry on past this test.
        drone.nativeStopPersonTrack();
    }

    @Test
    public void folderButtonOpensTheFilesScreen() throws Exception {
        NewControlActivity act = openControl();
        ((lxUavCtrlView) NewControlActivity.getControlView(act).view).folderBtn.performClick();
        assertStarted(FilesActivity.class, shadowOf(act).getNextStartedActivity());
    }

    // ---- FilesActivity, HelpActivity, ActivityPrivacy ----

    private static void write(File file) throws Exception {
        // Creates the folder first; three bytes give a file that exists with nonzero length.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    @Test
    public void filesShowsCountsAndOpensTheAlbum() throws Exception {
        String pics = FileUtil.getDir(app, "WiFi UAV PIC"), recs = FileUtil.getDir(app, "WiFi UAV REC");
        // Both .jpg and .png count as photos, so the photo count below is 2 and the record count
        // 1.
        write(new File(pics, "a.jpg"));
        write(new File(pics, "b.png"));
        write(new File(recs, "c.mp4"));
        FilesActivity files = start(FilesActivity.class, null);
        assertEquals("2", ((TextView) files.findViewById(R.id.poto_file_count)).getText().toString());
        assertEquals("1", ((TextView) files.findViewById(R.id.record_file_count)).getText().toString());
        click(files, R.id.files_record);
        Intent album = shadowOf(files).getNextStartedActivity();
        assertStarted(ActAlbum.class, album);
        // The default passed is true, so a missing extra fails the check; the photo case below
        // uses false for the same reason.
        assertFalse(album.getBooleanExtra("PHOTONAME", true));
        click(files, R.id.files_poto);
        assertTrue(shadowOf(files).getNextStartedActivity().getBooleanExtra("PHOTONAME", false));
        click(files, R.id.files_back_btn);
        // The back button finishes the screen.
        assertTrue(files.isFinishing());
    }

    @Test
    public void helpPagesAndVersionLongPressSwitchesFps() {
        HelpActivity help = start(HelpActivity.class, null);
        // The help pager holds two pages.
        assertEquals(2, ((ViewPager) help.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Reads the stored flag first so the check holds whichever value an earlier test left.
        boolean fps = (Boolean) PrefStore.get(app, "bShowFpsText", false);
        // A long press on the version text flips the FPS flag.
        help.findViewById(R.id.versionText).performLongClick();
        assertEquals(!fps, PrefStore.get(app, "bShowFpsText", false));
        click(help, R.id.helpback);
        assertTrue(help.isFinishing());
    }

    @Test
    public void privacyTabsLoadTheDocumentsAndAgreeConsents() {
        // With eIsTemsKey true the screen opens on the terms tab.
        ActivityPrivacy privacy = start(ActivityPrivacy.class, new Intent(app, ActivityPrivacy.class).putExtra("eIsTemsKey", true));
        WebView web = privacy.findViewById(R.id.ActPrivacyWebView);
        assertTrue(((lxLineBtn) privacy.findViewById(R.id.termsbtn)).isPicked());
        assertEquals("file:///android_asset/Terms_zh.html", shadowOf(web).getLastLoadedUrl());
        // The privacy tab loads the privacy document into the same WebView.
        click(privacy, R.id.privacybtn);
        assertEquals("file:///android_asset/Privacy_zh_all.html", shadowOf(web).getLastLoadedUrl());
        // Accepting stores consent, returns RESULT_OK and finishes the screen.
        click(privacy, R.id.acptbtn);
        assertTrue((Boolean) PrefStore.get(app, "PrivacyKey", false));
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        assertTrue(privacy.isFinishing());
    }

    // ---- ImagePagerVideo ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerPlaysARecordingIntoTheVideoView() throws Exception {
        File rec = new File(FileUtil.getDir(app, "WiFi UAV REC"), "play.mp4");
        write(rec);
        String path = rec.getAbsolutePath();
        // a 1 s recording of a red picture, one picture per 40 ms
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(220, 30, 30));
        // Pictures at 0, 40, ..., 1000 ms, 26 in all; addFrame takes microseconds, hence t * 1000.
        for (long t = 0; t <= 1000; t += 40) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, red);
        }
        ImagePagerVideo player = start(ImagePagerVideo.class,
                new Intent(app, ImagePagerVideo.class).putExtra(ImagePagerVideo.videoUrlKey, path));
        // The loading view is hidden once the player has opened the file.
        waitFor(() -> player.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A 1000 ms duration shows as one whole second.
        assertEquals("00:01", ((TextView) player.findViewById(R.id.reviewtotal_time)).getText().toString());

        lgXxhView video = player.findViewById(R.id.reviewv1);
        // Measures and lays out the video view at 320 x 240 by hand, so drawing has a size to
        // fill.
        video.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        video.layout(0, 0, 320, 240);
        Bitmap shown = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shown));
        // The centre pixel must be red: 220 red and 30 green, with a margin for any scaling or
        // colour conversion.
        int c = shown.getPixel(160, 120);
        assertTrue(Color.red(c) > 180 && Color.green(c) < 80);

        // the end of the file closes the player with the whole time shown
        waitFor(player::isFinishing);
        // At the end both the played time and the total read one second.
        assertEquals("00:01/00:01", ((TextView) player.findViewById(R.id.reviewplay_time)).getText().toString());
    }

    @Test
    public void playButtonPausesAndContinues() throws Exception {
        File rec = new File(FileUtil.getDir(app, "WiFi UAV REC"), "pause.mp4");
        write(rec);
        String path = rec.getAbsolutePath();
        // A 5000 ms duration keeps playback from reaching the end within this test; no pictures
        // are added.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ImagePagerVideo player = start(ImagePagerVideo.class,
                new Intent(app, ImagePagerVideo.class).putExtra(ImagePagerVideo.videoUrlKey, path));
        idle(100);
        // Playback starts on its own; the first click pauses it.
        click(player, R.id.reviewplay_btn);
        idle(100);
        long at = ImagePagerVideo.getPlayer(player).GetCurTimeMs();
        idle(200);
        // While paused the position does not move over 200 ms.
        assertEquals(at, ImagePagerVideo.getPlayer(player).GetCurTimeMs());
        // A second click resumes, and the position advances.
        click(player, R.id.reviewplay_btn);
        idle(200);
        assertTrue(ImagePagerVideo.getPlayer(player).GetCurTimeMs() > at);
    }
}
