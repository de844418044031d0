/*
 * Exercises the device layer under Robolectric by driving the shared DeviceManager singleton
 * through init, release, resume, pause and stop. Fake Wi-Fi info and the static inRange and
 * version switches on the shadowed SDK classes decide which device answers. Two listener fields
 * installed in setUp record each state change as a "name:state" string and each accepted frame as
 * the device that sent it, and the tests assert on those lists. Connection and frame conditions
 * depend both on real time passing and on tasks queued to the main looper, which Robolectric runs
 * only when idled. waitFor therefore idles and sleeps in turns until a condition holds.
 */
package com.aldeza.fldpublic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.briviLio.ShadowlxEglView;
import com.briviLio.ShadowlxPro;
import com.briviLio.lxPro;
import com.briviLio.lxSigPro;
import com.example.sdk.UAVSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.Device;
import unnamed.DeviceManager;
import unnamed.FldDevice;
import unnamed.UavSdkController;

/**
 * The device layer: the type from the Wi-Fi name, the drone and the camera connecting
 * and streaming through DeviceManager, control frames reaching them, and the drone's link rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Application app;
    /**
     * These three are process-wide singletons, so whatever one test leaves in them is seen by the
     * next; setUp and tearDown exist to reset them.
     */
    private final DeviceManager dm = DeviceManager.getInstance();
    private final UavSdkController uav = UavSdkController.getInstance();
    private final UAVSDK drone = UAVSDK.getInstance();
    /**
     * The shadow attached to lxSigPro's instance; its forwarded list is where control frames sent
     * to the camera can be read back.
     */
    private ShadowlxPro camera;
    /**
     * Saved so a test may null UAVSDK.version and tearDown can put the original back.
     */
    private String version;
    /**
     * Entries look like "UavSdkController:Ed", the device name and the state joined by a colon.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * One entry per accepted frame, holding the sending device, so frames.get(0) tells which
     * device streamed first.
     */
    private final List<Device> frames = new ArrayList<>();

    private final DeviceManager.ModeListener modes = new DeviceManager.ModeListener() {
        @Override
        public void onModeChanged(DeviceManager.DeviceType type) {
        }

        @Override
        public void onStateChanged(Device device, Device.ConnState state) {
            states.add(device.getName() + ":" + state);
            // As the control screen does: a connected device is asked for its stream.
            if (state == Device.ConnState.Ed) {
                device.clearCache();
            }
        }
    };

    private final DeviceManager.FrameListener frameListener = new DeviceManager.FrameListener() {
        @Override
        public void onFrame(Device device, lxPro.lgFrameInFo frame) {
            // Frames of any other FrameType, or with an empty buffer, are dropped, so frames stays
            // empty until a type-1 frame with data arrives.
            if (frame.FrameType == 1 && frame.FrameBuf.length > 0) {
                frames.add(device);
            }
        }

        @Override
        public void onFrameInfo(int count, UavSdkController.TrackResult tracks) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        camera = Shadow.extract(lxSigPro.getInstance());
        version = UAVSDK.version;
        // The devices and the manager outlive a test: start each one disconnected and polling,
        // as the control screen's onResume does.
        // A state callback still queued when an earlier test ended was dropped with its looper.
        dm.stop();
        dm.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared only after the looper has run, so any state applied by the stop and resume above
        // is already done and each test starts from null.
        dm.connState = null;
        // Both recorders are emptied so a test's check of their last element sees only frames it
        // sent itself.
        drone.ctlMsgs.clear();
        camera.forwarded.clear();
        // The listeners are attached after the reset, so callbacks caused by stop and resume are
        // not recorded in states or frames.
        dm.modeListener = modes;
        dm.frameListener = frameListener;
    }

    @After
    public void tearDown() {
        Cleanup.closeAll();
        // As the control screen leaves it: paused and disconnected.
        dm.pause();
        dm.stop();
        dm.modeListener = null;
        dm.frameListener = null;
        // Runs the tasks posted by pause and stop now, with the listeners already detached, rather
        // than letting them surface in the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // Tests flip these static switches; restoring them puts both devices back in range with
        // the saved version for the next test.
        UAVSDK.inRange = true;
        UAVSDK.version = version;
        ShadowlxPro.inRange = true;
    }

    /**
     * Checks after each idle and sleeps 20 ms between checks, so a 3000 ms timeout gives at most
     * about 150 checks. On timeout it returns false rather than throwing, which is why callers
     * wrap it in assertTrue.
     */
    private static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private void joinWifi(String ssid) {
        // WifiInfo has no public constructor, so the Robolectric factory creates it. Only the
        // reported connection changes; the tests then wait for DeviceManager to pick it up.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    // Only the drone answers, as when the phone is on the drone's Wi-Fi.
    private void connectDrone() throws InterruptedException {
        ShadowlxPro.inRange = false;
        // Calling init and then release starts the link. The helper returns only once the manager
        // is prepared and at least one frame has been recorded, and it fails the test after 5 s.
        dm.init(app);
        dm.release();
        assertTrue(waitFor(5000, () -> dm.isPrepared() && !frames.isEmpty()));
    }

    @Test
    public void typeFollowsTheWifiName() throws InterruptedException {
        joinWifi("WTECH_5G_cam");
        assertTrue(waitFor(3000, () -> dm.getCurrentType() == DeviceManager.DeviceType.Fld));
        joinWifi("FLOW_8K_1234");
        assertTrue(waitFor(3000, () -> dm.getCurrentType() == DeviceManager.DeviceType.Uav));
        // A name of no product leaves the type as it was.
        joinWifi("HomeNet");
        // No change is expected here, so there is nothing to wait for; a fixed sleep followed by
        // an idle gives any pending update the chance to run before the type is checked.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceManager.DeviceType.Uav, dm.getCurrentType());
    }

    @Test
    public void productPrefixesGiveTheType() {
        assertEquals(DeviceManager.DeviceType.Uav, DeviceManager.typeOf("FLOW_1"));
        // FLOW_ and FlOW_ both give Uav while flow_ gives Null, so for these cases the prefix
        // match is case-sensitive on the first letters.
        assertEquals(DeviceManager.DeviceType.Uav, DeviceManager.typeOf("FlOW_1"));
        assertEquals(DeviceManager.DeviceType.Fld, DeviceManager.typeOf("WTECH_1"));
        assertEquals(DeviceManager.DeviceType.Fld, DeviceManager.typeOf("WTECH-1"));
        assertEquals(DeviceManager.DeviceType.Fld, DeviceManager.typeOf("GD89Pro_1"));
        assertEquals(DeviceManager.DeviceType.Fld, DeviceManager.typeOf("WIFI_1"));
        assertEquals(DeviceManager.DeviceType.Null, DeviceManager.typeOf("flow_1"));
        assertEquals(DeviceManager.DeviceType.Null, DeviceManager.typeOf(""));
    }

    @Test
    public void cameraRenameFollowsTheLatestHardwareInfo() {
        lxPro.lgHwInFo hardware = lxSigPro.getInstance().mHwInFo;
        // A report carrying devver is enough for bSupWiFiCfig to be true.
        hardware.init("{\"devver\":\"1.2\"}");
        assertTrue(hardware.bSupWiFiCfig());
        // an empty report leaves no version of the camera before behind
        hardware.init("");
        assertEquals(-2, FldDevice.getInstance().setName("CAM"));
    }

    @Test
    public void droneConnectsAndFramesReachTheListener() throws InterruptedException {
        connectDrone();
        assertEquals(DeviceManager.DeviceType.Uav, dm.getCurrentType());
        assertTrue(states.contains("UavSdkController:Ed"));
        // The first recorded frame must come from the UavSdkController singleton itself, not from
        // the camera.
        assertSame(uav, frames.get(0));
        assertTrue(dm.isActive());
    }

    @Test
    public void droneIsConnectedOnlyByItsVersionMessage() throws InterruptedException {
        UAVSDK.version = null;
        ShadowlxPro.inRange = false;
        dm.init(app);
        dm.release();
        // Frames arrive and the version is asked for, but without an answer nothing connects.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive lastFrameTime shows frames were received, yet the device is not connected,
        // not prepared and none reached the listener.
        assertTrue(uav.lastFrameTime > 0);
        assertFalse(uav.connected);
        assertFalse(dm.isPrepared());
        assertTrue(frames.isEmpty());
        // With the version restored the next request is answered, and within 3 s the drone must
        // connect, deliver a frame and report a flow version.
        UAVSDK.version = version;
        assertTrue(waitFor(3000, () -> uav.connected && !frames.isEmpty()));
        assertTrue(uav.versionInfo.isFlowVersion());
    }

    @Test
    public void droneLinkIsLostTwoSecondsAfterTheLastFrame() throws InterruptedException {
        connectDrone();
        // Taking the drone out of range stops its frames. It must still be connected after 1 s,
        // and the loss must come no earlier than 1900 ms after start.
        UAVSDK.inRange = false;
        long start = System.currentTimeMillis();
        Thread.sleep(1000);
        assertTrue(uav.connected);
        assertTrue(waitFor(3000, () -> !uav.connected));
        assertTrue(System.currentTimeMillis() - start >= 1900);
        // Losing the link also clears the manager's prepared flag.
        assertFalse(dm.isPrepared());
    }

    @Test
    public void controlFramesReachTheDrone() throws InterruptedException {
        connectDrone();
        byte[] frame = {'f', (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99};
        // The control screen sends only when the device allows control (getFps() == 1).
        assertEquals(1, dm.getFps());
        dm.sendData(frame);
        // Only the last recorded message is compared, so messages sent earlier during the
        // connection do not matter; the comparison is by content.
        assertArrayEquals(frame, drone.ctlMsgs.get(drone.ctlMsgs.size() - 1));
    }

    @Test
    public void cameraConnectsStreamsAndTakesControlFrames() throws InterruptedException {
        // This time the drone is out of range, so only the camera answers and the type becomes
        // Fld.
        UAVSDK.inRange = false;
        dm.init(app);
        dm.release();
        assertTrue(waitFor(3000, () -> !frames.isEmpty()));
        assertEquals(DeviceManager.DeviceType.Fld, dm.getCurrentType());
        assertEquals(Device.ConnState.Ed, dm.connState);
        assertSame(FldDevice.getInstance(), frames.get(0));
        assertTrue(dm.isPrepared());
        assertEquals(1, dm.getFps());
        byte[] frame = {'f', 1, 2, 3, 4, 5, 6, 7};
        dm.sendData(frame);
        // The camera's shadow receives the same bytes through its forwarded list.
        assertArrayEquals(frame, camera.forwarded.get(camera.forwarded.size() - 1));
    }

    @Test
    public void controlScreenShowsDroneFramesAndSendsControlFrames() throws InterruptedException {
        ShadowlxPro.inRange = false;
        // Only the drone answers, and the FLOW_ prefix makes the Wi-Fi name agree with it.
        joinWifi("FLOW_720P_1234");
        // ActMain initialises the devices before the control screen opens.
        dm.init(app);
        // setup() runs the screen through create, start and resume, as opening it does.
        ActivityController<ActCtrlN> screen = Robolectric.buildActivity(ActCtrlN.class).setup();
        ShadowlxEglView view = Shadow.extract(screen.get().glView);
        // The wait compares references, so any new bitmap shown by the view counts as a change. It
        // also requires at least one control message sent by the screen itself.
        Bitmap startImage = view.getFrame();
        assertTrue(waitFor(5000, () -> view.getFrame() != startImage && !drone.ctlMsgs.isEmpty()));
        assertEquals(DeviceManager.DeviceType.Uav, dm.getCurrentType());
        // With the on/off button off the screen sends its fixed idle frame.
        assertEquals('f', drone.ctlMsgs.get(0)[0]);
        // The screen is taken through its full shutdown so it stops sending before tearDown resets
        // the manager.
        screen.pause().stop().destroy();
    }
}
