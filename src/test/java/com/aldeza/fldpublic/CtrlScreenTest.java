/*
 * Runs ActCtrlN with the device layer initialised before the screen opens, and checks the control
 * frames it sends, read back from sdk.ctlMsgs, as the panel, the accelerometer, gesture results
 * and voice results change them. setUp waits until the drone controller is prepared and active and
 * the UAV panel is in place. tearDown restores the static range flags, tracking and pending
 * gesture result, destroys the screen if needed and calls Cleanup.closeAll. Some tests rebuild the
 * screen, on the camera's network through openCamera or with a two-camera drone, and the last
 * tests check CmdBuilder's byte encoding, the countdown and record time texts and the device
 * record-key messages directly.
 */
package com.aldeza.fldpublic;

import static com.aldeza.fldpublic.Screens.idle;
import static com.aldeza.fldpublic.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.fldpublic.lxCtrlView.lxFldCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxUavCtrlView;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.briviLio.ShadowlxEglView;
import com.briviLio.ShadowlxPro;
import com.briviLio.lxPro;
import com.briviLio.lxSigPro;
import com.example.sdk.UAVSDK;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizerResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import unnamed.CmdBuilder;
import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.UavSdkController;

/**
 * The control screen with the drone stand-in streaming: what its panel, the
 * sensors, the gesture recognizer and the voice recognizer do to the frames it sends every 50 ms,
 * and its photo, record, follow, album and exit jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class CtrlScreenTest {
    /**
     * Expected frame for a resting panel: four stick bytes at centre 0x80, a switch byte 0x40, and
     * byte 6 as the XOR of bytes 1 to 5, where the four 0x80 cancel out and leave 0x40.
     */
    private static final byte[] NEUTRAL = {0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99};
    private Application app;
    /**
     * Replaced when a test rebuilds the screen; tearDown acts on whichever controller is current.
     */
    private ActivityController<ActCtrlN> controller;
    private ActCtrlN act;
    private lxUavCtrlView uav;
    /**
     * Shared UAVSDK singleton whose ctlMsgs and customMsgs lists record what the screen sends.
     */
    private final UAVSDK sdk = UAVSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FLOW_720P_TEST");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The lock matches frames(), which copies the list; frames from earlier tests are dropped.
        synchronized (sdk.ctlMsgs) {
            sdk.ctlMsgs.clear();
        }
        // only the drone answers on this network
        ShadowlxPro.inRange = false;
        // ActMain sets the devices up before it opens the control screen
        DeviceManager.getInstance().init(app);
        // The screen is built through resume, and its drone controller then connects in the
        // background, hence the wait.
        controller = Robolectric.buildActivity(ActCtrlN.class).setup();
        act = controller.get();
        waitFor(() -> act.droneCtrl.isUavMode() && act.droneCtrl.isPrepared() && act.droneCtrl.isActive());
        // the screen picks its panel as it resumes: once more if the drone's picture came in later
        if (!(act.ctrlView.view instanceof lxUavCtrlView)) controller.pause().resume();
        uav = (lxUavCtrlView) act.ctrlView.view;
    }

    @After
    public void tearDown() {
        // Tests may put either the drone or the camera out of range; these static flags outlive
        // the test.
        UAVSDK.inRange = true;
        ShadowlxPro.inRange = true;
        // Stops tracking a follow test may have left running.
        sdk.nativeStopPersonTrack();
        // Clears a gesture result the recognizer never consumed.
        GestureRecognizer.nextResult = null;
        // exitButtonClosesTheScreen and the tests that rebuild the screen destroy controllers
        // themselves, so this runs only when the current screen is still alive.
        if (!act.isDestroyed()) controller.pause().stop().destroy();
        Cleanup.closeAll();
    }

    private List<byte[]> frames() {
        // Copies under the lock so callers can iterate while the sending thread keeps appending.
        synchronized (sdk.ctlMsgs) {
            return new ArrayList<>(sdk.ctlMsgs);
        }
    }

    // the frame sent after the panel settled
    private byte[] lastFrame() throws InterruptedException {
        // 200 ms covers several 50 ms frames, so the last one reflects the settled panel.
        idle(200);
        List<byte[]> f = frames();
        return f.get(f.size() - 1);
    }

    private static int u(byte b) {
        // Reads the byte as 0 to 255 instead of a signed value.
        return b & 0xff;
    }

    private void powerOn() {
        // While the switch is off the screen keeps sending neutral frames (see
        // neutralFramesWhileThePowerSwitchIsOff), so stick tests turn it on first.
        uav.onoffBtn.performClick();
        assertTrue(act.ctrlView.getOnoffBtnState());
    }

    private static GestureRecognizerResult gesture(String name) {
        // One hand with one gesture category of score 0.9, handedness Right, and a single landmark
        // at the centre of the picture, at timestamp 0.
        List<List<Category>> gestures = Collections.singletonList(Collections.singletonList(Category.create(0.9f, 0, name, name)));
        List<List<Category>> hands = Collections.singletonList(Collections.singletonList(Category.create(0.9f, 0, "Right", "Right")));
        List<List<NormalizedLandmark>> marks = Collections.singletonList(Collections.singletonList(NormalizedLandmark.create(0.5f, 0.5f, 0f)));
        return GestureRecognizerResult.create(marks, hands, gestures, 0);
    }

    // hands the result to the recognizer, which answers the next picture the screen gives it
    private void recognize(String name) throws InterruptedException {
        GestureRecognizer.nextResult = gesture(name);
        // The recognizer empties nextResult when it hands the result out, so waiting for null
        // means a picture was processed; the extra 100 ms lets the screen act on it.
        waitFor(() -> GestureRecognizer.nextResult == null);
        idle(100);
    }

    private File[] photos() {
        File[] f = new File(FileUtil.getDir(app, "WiFi UAV PIC")).listFiles((d, n) -> n.endsWith(".jpg"));
        // listFiles returns null when the folder does not exist; that counts as no photos.
        return f == null ? new File[0] : f;
    }

    private void say(String text) {
        // Iterates a copy so a listener that adds or removes listeners during onResult does not
        // disturb the loop.
        for (RecognitionListener l : new ArrayList<>(act.speechRecognizer.listeners)) {
            l.onResult(new Hypothesis(text, 0, 0));
        }
    }

    @Test
    public void sticksAndButtonsShapeTheFrameSentEvery50ms() throws Exception {
        powerOn();
        uav.eaSlider.setPosition(100, 50);
        byte[] f = lastFrame();
        // active drone: the 20-byte frame, aileron full right at the slowest speed (0.3)
        assertEquals(20, f.length);
        // 0xA6 is 166, which is 128 plus 38, about 0.3 of the 127 steps above centre.
        assertEquals(0xA6, u(f[2]));
        assertEquals(0x80, u(f[3]));
        assertEquals(0x80, u(f[4]));
        assertEquals(0x02, u(f[7]));
        int n = frames().size();
        idle(500);
        // At one frame per 50 ms, 500 ms gives about 10 frames; at least 6 leaves room for
        // scheduling delays.
        assertTrue(frames().size() - n >= 6);

        // The next speed step gives 0xCC, 204, which is 128 plus 76, about 0.6 of 127.
        uav.speedBtn.performClick();
        assertEquals(0xCC, u(lastFrame()[2]));
        // The up/down button sets bit 0 of byte 6.
        uav.upDownBtn.performClick();
        assertEquals(0x01, u(lastFrame()[6]) & 0x01);
    }

    @Test
    public void neutralFramesWhileThePowerSwitchIsOff() throws Exception {
        // With power off, 700 ms of frames are collected.
        idle(700);
        List<byte[]> f = frames();
        // The last frame is eight zero bytes and all earlier ones are NEUTRAL.
        assertArrayEquals(new byte[8], f.get(f.size() - 1));
        for (byte[] b : f.subList(0, f.size() - 1)) {
            assertArrayEquals(NEUTRAL, b);
        }
        // No frame arrives in the next 300 ms, so sending stopped after the zero frame.
        idle(300);
        assertEquals(f.size(), frames().size());
    }

    @Test
    public void tiltSteersTheRightStick() throws Exception {
        powerOn();
        // The gyro button starts the orientation listener; a second click stops it.
        uav.gyoBtn.performClick();
        assertTrue(act.orientationLock.isListening());
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        // Nine readings: the first six tilted at (2.5, -3), the last three level.
        for (int i = 0; i < 9; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(i < 6 ? new float[]{2.5f, -3f, 9.8f} : new float[]{0f, 0f, 9.8f}).build());
            // At the sixth reading the last five readings are all tilted.
            if (i == 5) {
                byte[] f = lastFrame();
                // the median tilt (2.5, -3) puts the right stick at (20, 25) of 100
                assertTrue(u(f[2]) < 0x80);
                assertTrue(u(f[3]) < 0x80);
            }
        }
        // three level readings of the last five make the median level again
        byte[] f = lastFrame();
        assertEquals(0x80, u(f[2]));
        assertEquals(0x80, u(f[3]));
        uav.gyoBtn.performClick();
        assertFalse(act.orientationLock.isListening());
    }

    @Test
    public void aTapOnTheVideoStartsFollowAndLossesArePrompted() throws Exception {
        powerOn();
        uav.personFlowBtn.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertEquals(app.getString(R.string.lossFollowSelectTheTarget), ShadowToast.getTextOfLatestToast());

        // the tap at three quarters of the width reaches focusAt; the drone boxes the target there
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.75f * act.rectView.getWidth(), 0.5f * act.rectView.getHeight(), 0);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.75f * act.rectView.getWidth(), 0.5f * act.rectView.getHeight(), 0);
        act.rectView.dispatchTouchEvent(down);
        act.rectView.dispatchTouchEvent(up);
        // The tap reaches the drone, and the screen reports following once it boxes the target.
        waitFor(() -> act.isFollowing);
        // the rudder turns towards the target
        assertEquals(0x8F, u(lastFrame()[5]));

        // the drone loses the target: its last boxes are through, then it reports the loss
        sdk.nativeStopPersonTrack();
        // Lets the drone's last boxes through before the loss is reported.
        idle(200);
        // A frame report with code 302 and an empty track result ends following with the loss
        // toast.
        act.droneCtrl.frameListener.onFrameInfo(302, new UavSdkController.TrackResult());
        idle(50);
        assertFalse(act.isFollowing);
        assertEquals(app.getString(R.string.lossFollowing), ShadowToast.getTextOfLatestToast());

        // no answer from the drone within 1.5 s
        UAVSDK.inRange = false;
        idle(100);
        // The same tap again, now with no reply from the drone.
        act.rectView.dispatchTouchEvent(down);
        act.rectView.dispatchTouchEvent(up);
        waitFor(() -> app.getString(R.string.lossFollowTimeOut).equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout the follow state is back at 0.
        assertEquals(0, act.followState);
    }

    @Test
    public void photoButtonSavesTheFrameIntoThePhotoFolder() throws Exception {
        // Counts existing photos, since the folder persists between tests.
        int before = photos().length;
        uav.screenshotBtn.performClick();
        assertEquals(before + 1, photos().length);
        assertEquals(app.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordButtonRecordsWithTheTimerShown() throws Exception {
        uav.recordBtn.performClick();
        assertTrue(act.glView.getRecState() != 0);
        // recordPath names the new recording, created at once in the REC folder with its ".pic"
        // companion.
        String path = act.recordPath;
        assertTrue(new File(path).isFile());
        assertTrue(path.startsWith(FileUtil.getDir(app, "WiFi UAV REC")));
        assertTrue(new File(path + ".pic").isFile());
        // the timer counts on the screen's clock
        waitFor(() -> act.glView.getRecState() == 2);
        // Moves the main looper clock 1.5 s ahead, so the timer shows one second without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> "00:01".equals(uav.recordTimeText.getText().toString()));
        // Waits for data to reach the file before stopping.
        waitFor(() -> new File(path).length() > 0);
        uav.recordBtn.performClick();
        assertEquals(0, act.glView.getRecState());
        assertFalse(act.ctrlView.getRecordBtnState());
    }

    @Test
    public void victoryCountsDownThenTakesAPhoto() throws Exception {
        // Gesture recognition is switched on from the panel.
        uav.gestureBtn.performClick();
        assertTrue(act.ctrlView.getGestureBtnState());
        int before = photos().length;
        // Victory starts the countdown; no photo is taken yet.
        recognize("Victory");
        assertTrue(act.timerView.isRunning());
        assertEquals(before, photos().length);
        // 3.1 s on the main clock covers the three-second countdown, after which one photo is
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(act.timerView.isRunning());
        assertEquals(before + 1, photos().length);
    }

    @Test
    public void openPalmTogglesRecordingOnceIn2s() throws Exception {
        uav.gestureBtn.performClick();
        // The first open palm switches recording on.
        recognize("Open_Palm");
        assertTrue(act.ctrlView.getRecordBtnState());
        assertTrue(act.glView.getRecState() != 0);
        // still open a moment later: no second toggle
        recognize("Open_Palm");
        assertTrue(act.ctrlView.getRecordBtnState());
        String path = act.recordPath;
        waitFor(() -> new File(path).length() > 0);
        // Moves the last palm time 2.5 s back, beyond the 2 s window, so the next palm switches
        // recording off.
        act.lastPalmMs -= 2500;
        recognize("Open_Palm");
        assertFalse(act.ctrlView.getRecordBtnState());
        assertEquals(0, act.glView.getRecState());
    }

    @Test
    public void voiceAsksForTheMicrophoneThenMovesTheStick() throws Exception {
        powerOn();
        uav.speakerBtn.performClick();
        // no permission yet: the screen explains, and "Settings" asks the system under its own code
        lxPromitView prompt = act.getPromitView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(app.getString(R.string.micPermissionRqTip), prompt.getTipV().getText().toString());
        findText(prompt, app.getString(R.string.gotoSystemSetting)).performClick();
        // The screen asks for the microphone under request code 104.
        assertEquals(104, shadowOf(act).getLastRequestedPermission().requestCode);
        // Voice stays off until the permission is granted.
        assertFalse(act.ctrlView.isVoiceEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grants the permission and delivers the result by hand, since no system dialog answers
        // the request here.
        act.onRequestPermissionsResult(104, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> act.speechRecognizer != null && act.ctrlView.isVoiceEnabled());
        say("backward");
        // "backward" puts byte 3 at 97, 31 below centre.
        assertEquals(97, u(lastFrame()[3]));
    }

    private static TextView findText(View v, String text) {
        // contentEquals compares CharSequence contents, so spanned text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void heardCommandsMoveTheControlFrame() throws Exception {
        // Granted beforehand, so the speaker button starts recognition with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        powerOn();
        uav.speakerBtn.performClick();
        // Waits until the recognizer exists and runs the "adminEn" search.
        waitFor(() -> act.speechRecognizer != null && "adminEn".equals(act.speechRecognizer.searchName));
        assertTrue(act.ctrlView.isVoiceEnabled());

        say("forward");
        // "forward" puts byte 3 at 158, 30 above centre.
        assertEquals(158, u(lastFrame()[3]));
        say("left");
        byte[] f = lastFrame();
        // "left" sets byte 2 to 97 while byte 3 stays at 158, so directions combine.
        assertEquals(97, u(f[2]));
        assertEquals(158, u(f[3]));
        // a direction lasts two seconds
        idle(2100);
        f = lastFrame();
        assertEquals(0x80, u(f[2]));
        assertEquals(0x80, u(f[3]));

        say("fly");
        // "fly" sets bit 0 of byte 6 and shows the word as a toast.
        assertEquals(0x01, u(lastFrame()[6]) & 0x01);
        assertEquals("fly", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardFormatIsConfirmedFirst() {
        // A long press on the SD label asks before formatting; Yes closes the prompt.
        uav.sdInfoText.performLongClick();
        lxPromitView prompt = act.getPromitView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(app.getString(R.string.ctrlview_SdCarFormatTip), prompt.getTipV().getText().toString());
        findText(prompt, app.getString(R.string.tip_YesBtn)).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void mirrorButtonHasTheDroneFlipItsPicture() throws Exception {
        // The mirror round trip changes the static UAVSDK.version, so it is restored in finally.
        String version = UAVSDK.version;
        try {
            // Waits for the drone's picture to arrive at 640 wide.
            waitFor(() -> act.frameSize.x == 640);
            // the drone takes the setting and reports it back in its next version message
            uav.mirrorBtn.performClick();
            // 60 ms on the main clock lets the setting go out; the button shows the state once the
            // drone reports it back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            waitFor(() -> uav.mirrorBtn.getSel());
            assertEquals(3, act.droneCtrl.getMode(true));
            uav.mirrorBtn.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            waitFor(() -> !uav.mirrorBtn.getSel());
        } finally {
            UAVSDK.version = version;
        }
    }

    private List<String> customMsgs() {
        List<String> texts = new ArrayList<>();
        synchronized (sdk.customMsgs) {
            for (byte[] m : sdk.customMsgs) {
                // Skips the first two bytes of each message and keeps the rest as text.
                texts.add(new String(m, 2, m.length - 2));
            }
        }
        return texts;
    }

    @Test
    public void cameraButtonSwitchesATwoCameraDroneFrontToBack() throws Exception {
        try {
            // a drone with two cameras, which tells so when asked after it connects
            UAVSDK.camera = 0;
            // The screen is rebuilt so it asks the drone, now with two cameras, once connected.
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(ActCtrlN.class).setup();
            act = controller.get();
            waitFor(() -> act.droneCtrl.isPrepared() && act.droneCtrl.hasFeature());
            idle(100);
            uav = (lxUavCtrlView) act.ctrlView.view;
            // A two-camera drone shows the front/back button and hides the hv one.
            assertEquals(View.VISIBLE, uav.fbCamBtn.getVisibility());
            assertEquals(View.GONE, uav.hvCamBtn.getVisibility());
            // Index where this click's messages begin.
            int n = customMsgs().size();
            uav.fbCamBtn.performClick();
            // the drone switches, then the screen asks which camera is in use: the back one
            waitFor(() -> act.droneCtrl.getFrameRate() == 1);
            List<String> sent = customMsgs();
            // The switch command goes first, then the question about which camera is in use.
            assertEquals("<i=2^bf_ssid=cmd=4>", sent.get(n));
            assertEquals("<i=2^bf_ssid=cmd=3>", sent.get(n + 1));
            assertEquals(View.VISIBLE, uav.fbCamBtn.getVisibility());
        } finally {
            // Restores -1 so later tests get the default camera setting.
            UAVSDK.camera = -1;
        }
    }

    // the camera's keys reach the app as its device callback (result 0, the callback's id in the JSON)
    private void cameraKey(String key, int value) throws Exception {
        // The JSON carries the command key set to the device callback id, plus the key and its
        // value.
        JSONObject json = new JSONObject().put(lxPro.lxCmd.keyCmd(), lxPro.lgDevCbk.getKId()).put(key, value);
        // Calls the private lgCfgCbk with result 0 through reflection, as a camera callback would
        // arrive.
        ReflectionHelpers.callInstanceMethod(lxSigPro.getInstance(), "lgCfgCbk",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(String.class, json.toString()));
        idle(100);
    }

    // the phone is on the camera's Wi-Fi now: the screen opens again with the camera's panel
    private lxFldCtrlView openCamera() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("WTECH_5G_cam");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Only the camera answers now.
        UAVSDK.inRange = false;
        ShadowlxPro.inRange = true;
        // The old screen is destroyed and a new one built, so it picks its panel for the camera.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ActCtrlN.class).setup();
        act = controller.get();
        waitFor(() -> act.droneCtrl.isFld() && act.droneCtrl.isPrepared() && act.ctrlView.view instanceof lxFldCtrlView);
        idle(200);
        return (lxFldCtrlView) act.ctrlView.view;
    }

    @Test
    public void cameraKeysTakePhotoAndRecordAndItsAlbumIsTheSdCard() throws Exception {
        lxFldCtrlView fld = openCamera();
        int before = photos().length;
        // The photo key with value 1 saves one photo.
        cameraKey(lxPro.lgDevCbk.keyDevCbkPic(), 1);
        assertEquals(before + 1, photos().length);
        // The record key with value 1 starts recording; value 0 stops it.
        cameraKey(lxPro.lgDevCbk.keyDevCbkRec(), 1);
        assertTrue(act.glView.getRecState() != 0);
        String path = act.recordPath;
        waitFor(() -> new File(path).length() > 0);
        cameraKey(lxPro.lgDevCbk.keyDevCbkRec(), 0);
        assertEquals(0, act.glView.getRecState());
        fld.filesBtn.performClick();
        // On the camera panel the files button opens the SD-card album.
        assertEquals(ActAlbumSd.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraSdLabelLongPressAsksThenFormatsTheCard() throws Exception {
        lxFldCtrlView fld = openCamera();
        // The shadow counts format requests sent to the camera.
        ShadowlxPro camera = Shadow.extract(lxSigPro.getInstance());
        int before = camera.formats;
        assertTrue(fld.sdInfoText.isShown());
        fld.sdInfoText.performLongClick();
        lxPromitView prompt = act.getPromitView();
        assertEquals(app.getString(R.string.ctrlview_SdCarFormatTip), prompt.getTipV().getText().toString());
        findText(prompt, app.getString(R.string.tip_YesBtn)).performClick();
        // Yes in the prompt sends exactly one format.
        assertEquals(before + 1, camera.formats);
    }

    @Test
    public void exitButtonClosesTheScreen() {
        uav.exitBtn.performClick();
        // The exit button finishes the screen.
        assertTrue(act.isFinishing());
        // the closed screen's video view releases its renderer
        ShadowlxEglView gl = Shadow.extract(act.glView);
        controller.pause().stop().destroy();
        // After destroy the renderer is released once.
        assertEquals(1L, gl.released);
    }

    @Test
    public void folderButtonOpensTheAlbumChooser() {
        uav.folderBtn.performClick();
        // On the UAV panel the folder button opens the album chooser.
        assertEquals(ActFTypeSel.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    // rules the frames rest on

    @Test
    public void restingPanelGivesTheNeutralFrame() {
        // A CmdBuilder with defaults yields exactly NEUTRAL.
        assertArrayEquals(NEUTRAL, new CmdBuilder().buildBasic());
    }

    @Test
    public void stickPositionAndSpeedMapToTheByte() {
        CmdBuilder cmd = new CmdBuilder();
        cmd.eaXPercent = 1.0f;
        cmd.eaYPercent = 0.0f;
        cmd.trXPercent = 0.75f;
        cmd.speedBtn = 2;
        // At speed 2 the full stick travel reaches the byte ends: 1.0 gives 255, 0.0 gives 0, and
        // 0.75 gives 191, that is 128 plus half of 127, truncated.
        byte[] f = cmd.buildBasic();
        assertEquals(0xFF, u(f[1]));
        assertEquals(0x00, u(f[2]));
        assertEquals(191, u(f[4]));
        cmd.speedBtn = 0;
        f = cmd.buildBasic();
        // At speed 0 the travel shrinks to about 0.3: 166 is 128 plus 38, and 89 is 128 minus 39.
        assertEquals(166, u(f[1]));
        assertEquals(89, u(f[2]));
        // without altitude hold the throttle runs from 0 at the bottom
        cmd.hlBtn = false;
        cmd.trYPercent = 0.0f;
        assertEquals(0, u(cmd.buildBasic()[3]));
        cmd.trYPercent = 1.0f;
        assertEquals(255, u(cmd.buildBasic()[3]));
    }

    @Test
    public void trimsShiftTheCentre() {
        CmdBuilder cmd = new CmdBuilder();
        cmd.aTuningV = 1.0f;
        cmd.eTuningV = 0.0f;
        cmd.tTuningV = 0.75f;
        cmd.rTuningV = 0.25f;
        // Trims move the centre by up to about 32: 1.0 gives 159 (128 plus 31), 0.0 gives 96 (128
        // minus 32), 0.75 gives 143 (128 plus 15), and 0.25 gives 112 (128 minus 16).
        byte[] f = cmd.buildBasic();
        assertEquals(159, u(f[1]));
        assertEquals(96, u(f[2]));
        assertEquals(143, u(f[3]));
        assertEquals(112, u(f[4]));
    }

    @Test
    public void buttonsSetTheSwitchBitsAndTheChecksum() {
        CmdBuilder cmd = new CmdBuilder();
        cmd.upBtn = true;
        cmd.stopBtn = true;
        cmd.headlessBtn = true;
        cmd.gyoCheckBtn = true;
        byte[] f = cmd.buildBasic();
        // Four flags give five bits here; 0x40 is also set in NEUTRAL.
        assertEquals(0x01 | 0x04 | 0x10 | 0x40 | 0x80, u(f[5]));
        // Byte 6 is the XOR of bytes 1 to 5.
        assertEquals(u(f[1]) ^ u(f[2]) ^ u(f[3]) ^ u(f[4]) ^ u(f[5]), u(f[6]));
        cmd.upBtn = false;
        cmd.downBtn = true;
        cmd.rollBtn = true;
        cmd.ptzUpDn = 2;
        // The extended frame carries buttons in bytes 6 and 7, and its checksum in byte 18 is the
        // XOR of bytes 2 to 17.
        byte[] e = cmd.buildExtended();
        assertEquals(0x01 | 0x02 | 0x04 | 0x08, u(e[6]));
        assertEquals(0x01 | 0x02 | 0x80, u(e[7]));
        int x = 0;
        for (int i = 2; i <= 17; i++) x ^= u(e[i]);
        assertEquals(x, u(e[18]));
        // a flip to the right pushes the aileron byte to its end and keeps the checksum right
        cmd.applyAxisB(f, (byte) -1, 0);
        assertEquals(0xFF, u(f[1]));
        assertEquals(u(f[1]) ^ u(f[2]) ^ u(f[3]) ^ u(f[4]) ^ u(f[5]), u(f[6]));
    }

    @Test
    public void countdownShowsWholeSecondsLeftAndRecordTimeMinutes() {
        CountdownCallback cb = new CountdownCallback(act, "Victory", 0.9f, 0);
        // Time left is rounded up to whole seconds: 2500 ms shows 3, and 999 ms shows 1.
        assertEquals("3", cb.getDelayText(act.timerView, 2500));
        assertEquals("1", cb.getDelayText(act.timerView, 999));
        // 125000 ms is 2 minutes 5 seconds.
        assertEquals("02:05", ActCtrlN.formatRecordTime(125000));
    }

    @Test
    public void deviceRecordKeyTogglesRecordingOncePerPress() throws Exception {
        // A press carries 4 in byte 5; a release carries 0 there.
        byte[] press = {0, 0x66, 6, 0, 0, 4, 0};
        byte[] release = {0, 0x66, 6, 0, 0, 0, 0};
        act.onRawData(null, press);
        // A second press without a release in between does not toggle again.
        act.onRawData(null, press);
        assertTrue(act.ctrlView.getRecordBtnState());
        act.onRawData(null, release);
        // After a release, the next press toggles recording off.
        act.onRawData(null, press);
        assertFalse(act.ctrlView.getRecordBtnState());
        // The 0x72 message toggles on every arrival, with no release needed.
        act.onRawData(null, new byte[]{0, 0x72});
        assertTrue(act.ctrlView.getRecordBtnState());
        act.onRawData(null, new byte[]{0, 0x72});
        assertFalse(act.ctrlView.getRecordBtnState());
    }
}
