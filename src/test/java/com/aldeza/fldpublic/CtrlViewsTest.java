/*
 * Robolectric tests that drive the drone and camera control panels the way a user would and check
 * what the host screen receives. Every ControlListener call passes through a dynamic proxy that
 * appends the method name, plus its second argument when there is one, to an ordered log. Tests
 * assert on that log and on the panel's getters. Each panel comes from panel(), which clears the
 * log after setup so only the test's own taps are counted. Tests whose buttons are released by
 * background threads sleep in real time, then idle the main looper so the posted releases run
 * before the asserts.
 */
package com.aldeza.fldpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldeza.fldpublic.lxCtrlView.ControlListener;
import com.aldeza.fldpublic.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxFldCtrlView;
import com.aldeza.fldpublic.lxCtrlView.lxRectView;
import com.aldeza.fldpublic.lxCtrlView.lxUavCtrlView;
import com.aldeza.fldpublic.myview.lxDelayTimsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PrefStore;

/**
 * The control panels: taps reach the screen's ControlListener, sticks and trims give the
 * values the screen puts in its frames, and the switches hold or release as the frames need.
 */
@RunWith(RobolectricTestRunner.class)
public class CtrlViewsTest {
    private Application app;
    private FrameLayout root;
    /**
     * Every panel built by panel(), including extra ones made mid-test, so tearDown can reset each
     * of them.
     */
    private final List<lxCtrlView> made = new ArrayList<>();
    /**
     * Ordered log of listener calls; tests compare whole lists, so both order and count matter.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A proxy stands in for the host screen, so any ControlListener method is accepted without
     * writing an implementation.
     */
    private final ControlListener host = (ControlListener) Proxy.newProxyInstance(
            ControlListener.class.getClassLoader(), new Class<?>[]{ControlListener.class},
            (proxy, m, args) -> {
                // Only the second argument is logged, and only when at least two are passed:
                // onRecordToggle(x, true) becomes "onRecordToggle:true". Calls with zero or one
                // argument log the bare name, so their values are never checked.
                calls.add(args != null && args.length > 1 ? m.getName() + ":" + args[1] : m.getName());
                // Boolean methods answer TRUE, so code that branches on the host's reply takes the
                // accepting path; null serves the void methods.
                return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A real activity gives the overlay a window, so the panels are attached, measured and
        // laid out as on a device.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(act);
        act.setContentView(root);
    }

    @After
    public void tearDown() {
        // Resets every panel made in the test, so toggles or held buttons left on do not carry
        // into the next test.
        for (lxCtrlView v : made) v.resetControls();
        Cleanup.closeAll();
    }

    // Built as ActCtrlN builds it: added to the overlay, then given the screen size.
    private lxCtrlView panel(lxCtrlView.ViewType type) {
        // The callback is set before the view type, so the sub-view created for that type can
        // report to the host from the start.
        lxCtrlView ctrl = new lxCtrlView(app);
        ctrl.setCallback(host);
        root.addView(ctrl);
        ctrl.setViewType(type);
        // The 1920 x 1080 size is what the touch coordinates in the stick tests assume, for
        // example a 960 px wide right stick.
        ctrl.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        made.add(ctrl);
        // Runs the layout and any work posted during setup; the clear that follows drops whatever
        // calls that work produced.
        idle();
        calls.clear();
        return ctrl;
    }

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are local to the target view. Down and event times are 0, which is enough
        // here because none of the asserts depend on timing between events.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        // Events from obtain() come from a shared pool, so each one is recycled after dispatch.
        ev.recycle();
    }

    private static void idle() {
        // Runs every task queued on the main looper. After a real-time sleep, this is what lets
        // releases posted by background threads take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dronePanelTapsReachTheScreen() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.exitBtn.performClick();
        uav.folderBtn.performClick();
        uav.screenshotBtn.performClick();
        uav.recordBtn.performClick();
        uav.mvBtn.performClick();
        uav.vr3DBtn.performClick();
        uav.gestureBtn.performClick();
        uav.hvCamBtn.performClick();
        uav.fbCamBtn.performClick();
        uav.sceneBtn.performClick();
        uav.sdInfoText.performClick();
        uav.sdInfoText.performLongClick();
        // The log order matches the tap order. The SD info text sends 0 on a tap and 1 on a long
        // press, through the same method.
        assertEquals(Arrays.asList("onExit", "onAlbumOpen", "onCapture", "onRecordToggle:true", "onSlideOut",
                "onVr3dChanged:true", "onGestureToggle:true", "onHvCamToggle:true", "onFlowToggle:true",
                "onSceneSet:1", "onFormatSdRequested:0", "onFormatSdRequested:1"), calls);
        assertTrue(ctrl.getRecordBtnState());
        assertTrue(ctrl.getGestureBtnState());

        // the screen answers the hv-camera tap through setBackBtnState; gesture is then locked out
        ctrl.setBackBtnState(true);
        // The host's answer, not the tap itself, sets the hv-camera state. Setting it also turns
        // gesture off and disables its button.
        assertTrue(ctrl.getHvCamBtnState());
        assertFalse(ctrl.getGestureBtnState());
        assertFalse(uav.gestureBtn.isEnabled());

        calls.clear();
        uav.swCamBtn.performClick();
        // The power toggle is reported by the camera-switch button.
        assertEquals("onPowerToggle:true", calls.get(0));
        assertTrue(ctrl.getSwCamBtnState());
    }

    @Test
    public void mirrorIsKeptPerCamera() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.mirrorBtn.performClick();
        assertEquals(Arrays.asList("onTrackToggle:true"), calls);
        assertTrue(ctrl.getMirrorBtnState());
        // The argument selects which stored mirror value is read. A mirror tap on the drone panel
        // sets the false entry and leaves the true one unset.
        assertTrue(ctrl.getSavedMirror(false));
        assertFalse(ctrl.getSavedMirror(true));
    }

    @Test
    public void flightModeGatesTheSticksAndFollowButtons() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        assertFalse(ctrl.getOnoffBtnState());
        // Until flight mode is switched on, the video layout is hidden and take-off is disabled.
        assertEquals(View.INVISIBLE, uav.videoLayout.getVisibility());
        assertFalse(uav.upDownBtn.isEnabled());

        uav.onoffBtn.performClick();
        assertTrue(ctrl.getOnoffBtnState());
        assertEquals(View.VISIBLE, uav.videoLayout.getVisibility());
        assertTrue(uav.upDownBtn.isEnabled());
        // Switching flight mode on also reports these four toggles as off. containsAll is used
        // because other calls are logged too.
        assertTrue(calls.containsAll(Arrays.asList("onSafeDistanceToggle:false", "onZoomToggle:false",
                "onOrientationToggle:false", "onMicToggle:false")));

        calls.clear();
        uav.handFlowBtn.performClick();
        assertEquals("onZoomToggle:true", calls.get(0));
        assertTrue(ctrl.getHandFlowState());
        // Hand follow hides the video layout again and disables person follow, so only one follow
        // mode can be on at a time.
        assertEquals(View.INVISIBLE, uav.videoLayout.getVisibility());
        assertFalse(uav.personFlowBtn.isEnabled());

        calls.clear();
        uav.handFlowBtn.performClick();
        // Hand follow is turned off first, so the person-follow tap is accepted and reported as
        // the safe-distance toggle.
        uav.personFlowBtn.performClick();
        assertTrue(calls.contains("onSafeDistanceToggle:true"));
    }

    @Test
    public void stickMapsTouchToPercentAndRecentres() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.onoffBtn.performClick();
        // After flight mode is switched on and before any touch, both axes read centre.
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-4f);

        // the right stick is 960 x 1080, its knob 480 px wide and 0.35 of that below the middle;
        // a touch on the knob starts at its centre, full travel is 180 px
        touch(uav.eaSlider, MotionEvent.ACTION_DOWN, 480, 708);
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-4f);
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 780, 708);
        // 300 px to the right is more than the 180 px travel, so X clamps to 1.0 while Y stays at
        // centre.
        assertEquals(1.0f, ctrl.getEaSliderXpercent(), 1e-4f);
        assertEquals(0.5f, ctrl.getEaSliderYpercent(), 1e-4f);
        // 468 px up clamps Y to 1.0, so up on screen reads high.
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 480, 240);
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-4f);
        assertEquals(1.0f, ctrl.getEaSliderYpercent(), 1e-4f);
        // inside the 20 % dead zone (36 px) the stick reads centre; past it the reading grows
        // from 0.5 without a jump: 60 px is 1/3 of the travel, (1/3 - 0.2) / 0.8 / 2 past centre
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 480 + 30, 708);
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-4f);
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 480 + 60, 708);
        // Traced: 60/180 = 1/3, minus 0.2 leaves 2/15, divided by 0.8 gives 1/6, and halving gives
        // 1/12, or about 0.0833 above 0.5.
        assertEquals(0.5f + 1 / 12f, ctrl.getEaSliderXpercent(), 1e-4f);
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 480, 708 + 180);
        // Exactly full travel downward reads 0.0, so the mapping reaches both ends.
        assertEquals(0.0f, ctrl.getEaSliderYpercent(), 1e-4f);
        // Lifting the finger recentres both axes, wherever the finger was released.
        touch(uav.eaSlider, MotionEvent.ACTION_UP, 480, 720);
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-4f);
        assertEquals(0.5f, ctrl.getEaSliderYpercent(), 1e-4f);

        // The left stick has the same geometry, so 300 px to the left clamps its X to 0.
        touch(uav.trSlider, MotionEvent.ACTION_DOWN, 480, 708);
        touch(uav.trSlider, MotionEvent.ACTION_MOVE, 180, 708);
        assertEquals(0.0f, ctrl.getTrSliderXpercent(), 1e-4f);
    }

    @Test
    public void tiltSteeringMovesTheStickAndTouchNoLonger() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.onoffBtn.performClick();
        calls.clear();
        uav.gyoBtn.performClick();
        assertTrue(calls.contains("onOrientationToggle:true"));
        // ActCtrlN feeds 50 -/+ 10 per tilt step: 90 lies 40 above centre, 30 past the dead zone
        ctrl.setPathPercent(50, 90);
        assertEquals(0.5f, ctrl.getEaSliderXpercent(), 1e-3f);
        assertEquals(0.875f, ctrl.getEaSliderYpercent(), 1e-3f);
        // While tilt steering is on, these touches leave the Y reading set by tilt unchanged.
        touch(uav.eaSlider, MotionEvent.ACTION_DOWN, 480, 540);
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 780, 540);
        touch(uav.eaSlider, MotionEvent.ACTION_UP, 780, 540);
        assertEquals(0.875f, ctrl.getEaSliderYpercent(), 1e-3f);
        uav.gyoBtn.performClick();
        // Turning tilt off returns the stick to centre.
        assertEquals(0.5f, ctrl.getEaSliderYpercent(), 1e-3f);
    }

    @Test
    public void heldButtonsReleaseThemselves() throws InterruptedException {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.onoffBtn.performClick();
        uav.speedBtn.performClick();
        // One tap reads 1 and three taps read 0, so the speed button steps through more than two
        // values before wrapping.
        assertEquals(1, ctrl.getSpeedBtnState());
        uav.speedBtn.performClick();
        uav.speedBtn.performClick();
        assertEquals(0, ctrl.getSpeedBtnState());

        // take-off and landing share one 1.2 s pulse; the button shows which comes next
        uav.upDownBtn.performClick();
        assertTrue(ctrl.getUpBtnState());
        assertTrue(ctrl.getDownBtnState());
        // During the pulse both up and down read true, and the button's selected state shows that
        // landing is next.
        assertTrue(uav.upDownBtn.getSel());
        uav.stopBtn.performClick();
        uav.gyoCheckBtn.performClick();
        uav.headlessBtn.performClick();
        assertTrue(ctrl.getStopBtnState());
        assertTrue(ctrl.getGyoCheckBtnState());
        // 1500 ms outlasts the 1.2 s pulse; the idle then runs the release that was posted.
        Thread.sleep(1500);
        idle();
        assertFalse(ctrl.getUpBtnState());
        assertFalse(ctrl.getStopBtnState());
        assertFalse(ctrl.getGyoCheckBtnState());
        // Headless is a plain toggle, so it stays on after the timed buttons have released.
        assertTrue(ctrl.getHeadlessBtnState());
    }

    @Test
    public void rollReleasedByTheHoldThreadKeepsNoDirection() throws InterruptedException {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.onoffBtn.performClick();
        uav.rollBtn.performClick();
        // after 3 s the hold thread posts the release; a stick pushed before it runs latches
        Thread.sleep(3100);
        touch(uav.eaSlider, MotionEvent.ACTION_DOWN, 480, 708);
        touch(uav.eaSlider, MotionEvent.ACTION_MOVE, 180, 708);
        // The stick is pushed before the posted release runs, so the release has to clear a
        // direction that was latched during the hold.
        idle();
        touch(uav.eaSlider, MotionEvent.ACTION_UP, 180, 708);
        assertFalse(ctrl.getRollBtnState());
        // A flag of 0 means no roll direction is kept after the release.
        assertEquals(0, ctrl.getXyRollFlag());
    }

    @Test
    public void drawnPathBecomesStickOffset() throws InterruptedException {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        uav.onoffBtn.performClick();
        uav.pathBtn.performClick();
        assertTrue(ctrl.view.getPathBtnState());
        // Path mode hides the right stick, so the drawn path is the only input for that offset.
        assertEquals(View.GONE, uav.eaSlider.getVisibility());

        // each replayed step is scaled by 0.8 / 20 and capped at 0.4; up on screen is positive
        uav.onPathPoint(uav.pathView, new PointF(10, -60));
        assertEquals(0.16f, ctrl.getPathPercentX(), 1e-4f);
        assertEquals(-0.4f, ctrl.getPathPercentY(), 1e-4f);

        // a 200 px stroke to the right is replayed in 20 px steps every 65 ms, then (0, 0)
        touch(uav.pathView, MotionEvent.ACTION_DOWN, 100, 500);
        touch(uav.pathView, MotionEvent.ACTION_MOVE, 300, 500);
        touch(uav.pathView, MotionEvent.ACTION_UP, 300, 500);
        // The replay runs in real time, so the test sleeps rather than idling the looper. Partway
        // through, only the X offset is non-zero.
        Thread.sleep(350);
        assertEquals(0.32f, ctrl.getPathPercentX(), 1e-4f);
        assertEquals(0.0f, ctrl.getPathPercentY(), 1e-4f);
        Thread.sleep(800);
        // After the last step the replay sends (0, 0), so the offset ends at zero.
        assertEquals(0.0f, ctrl.getPathPercentX(), 1e-4f);
    }

    @Test
    public void gimbalBarReadsUpDownAndSpringsBack() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        // An explicit 300 x 60 layout gives the bar a known width for the touch positions below.
        uav.ptzSlider.layout(0, 0, 300, 60);
        assertEquals(0, ctrl.getPtzUpDnState());
        touch(uav.ptzSlider, MotionEvent.ACTION_DOWN, 250, 30);
        // A press near the right end reads 1 and a drag to the left end reads 2. Releasing springs
        // the bar back to 0.
        assertEquals(1, ctrl.getPtzUpDnState());
        touch(uav.ptzSlider, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(2, ctrl.getPtzUpDnState());
        touch(uav.ptzSlider, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(0, ctrl.getPtzUpDnState());
    }

    @Test
    public void zoomSliderAndPinchAgree() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        // The zoom button is reached through the more menu.
        uav.moreBtn.performClick();
        uav.sclBtn.performClick();
        assertEquals(View.VISIBLE, uav.sclSlider.getVisibility());
        touch(uav.sclSlider, MotionEvent.ACTION_DOWN, 0, 50);
        // Dragging far past the end clamps the value to the slider's maximum, which is reported
        // through onScaleChanged.
        touch(uav.sclSlider, MotionEvent.ACTION_MOVE, 10000, 50);
        String last = calls.get(calls.size() - 1);
        assertTrue(last.startsWith("onScaleChanged:"));
        // "onScaleChanged:" is 15 characters long, so the substring holds just the reported
        // number.
        assertEquals(5.9f, Float.parseFloat(last.substring(15)), 1e-4f);

        ctrl.setTuningValue(2.0f, 1);
        // Setting the value from the host moves the slider to 2.0.
        assertEquals(2.0f, uav.sclSlider.getValue(), 1e-4f);
    }

    @Test
    public void cameraPanelTapsReachTheScreen() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        lxFldCtrlView fld = (lxFldCtrlView) ctrl.view;
        fld.returnBtn.performClick();
        fld.photoBtn.performClick();
        fld.filesBtn.performClick();
        fld.recordBtn.performClick();
        fld.mvBtn.performClick();
        fld.vr3DBtn.performClick();
        fld.mirrorBtn.performClick();
        fld.gestureBtn.performClick();
        fld.gyroBtn.performClick();
        assertEquals(Arrays.asList("onExit", "onCapture", "onAlbumOpen", "onRecordToggle:true", "onSlideOut",
                "onVr3dChanged:true", "onTrackToggle:true", "onGestureToggle:true", "onOrientationToggle:true"), calls);
        assertTrue(ctrl.getGestureBtnState());
        // A mirror tap on the camera panel is stored under the true entry.
        assertTrue(ctrl.getSavedMirror(true));
        // the MV panel closing syncs the VR button without another event
        ctrl.setTrSliderVisb(false);
        assertFalse(ctrl.getVr3DBtnState());
        // Voice is off on a fresh camera panel.
        assertFalse(ctrl.isVoiceEnabled());
    }

    @Test
    public void cameraTrimsStepPersistAndRecentre() {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        lxFldCtrlView fld = (lxFldCtrlView) ctrl.view;
        assertEquals(0.5f, ctrl.getATuningVpercent(), 1e-4f);
        assertEquals(0.5f, ctrl.getTTuningVpercent(), 1e-4f);

        // Three quarters of the track is right of centre, so a tap there steps the trim up one
        // notch instead of dragging it.
        float right = fld.ailSlider.trackWidth * 0.75f;
        touch(fld.ailSlider, MotionEvent.ACTION_DOWN, right, 10);
        touch(fld.ailSlider, MotionEvent.ACTION_UP, right, 10);
        touch(fld.elevSlider, MotionEvent.ACTION_DOWN, 1, 10);
        touch(fld.elevSlider, MotionEvent.ACTION_UP, 1, 10);
        // Trims are counted in 64ths: 32 is centre, so one step right reads 33/64 and one step
        // left reads 31/64.
        assertEquals(33 / 64f, ctrl.getATuningVpercent(), 1e-4f);
        assertEquals(31 / 64f, ctrl.getETuningVpercent(), 1e-4f);
        // The raw step count, 33, is stored rather than the fraction.
        assertEquals(33f, (Float) PrefStore.get(app, "UserDataAILETun", 0f), 1e-4f);

        // a new panel starts from the stored trims
        assertEquals(33 / 64f, panel(lxCtrlView.ViewType.elxCtrlViewTypeFld).getATuningVpercent(), 1e-4f);

        fld.onoffBtn.performClick();
        // Gyro calibration recentres both trims to 32 and stores the centred value.
        fld.gyoCheckBtn.performClick();
        assertTrue(ctrl.getGyoCheckBtnState());
        assertEquals(0.5f, ctrl.getATuningVpercent(), 1e-4f);
        assertEquals(0.5f, ctrl.getETuningVpercent(), 1e-4f);
        assertEquals(32f, (Float) PrefStore.get(app, "UserDataAILETun", 0f), 1e-4f);
    }

    @Test
    public void cameraAltitudeHoldAndFlipLatch() throws InterruptedException {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        lxFldCtrlView fld = (lxFldCtrlView) ctrl.view;
        fld.onoffBtn.performClick();
        // Switching flight mode on turns altitude hold on with the throttle at centre.
        assertTrue(ctrl.getHlBtnState());
        assertEquals(0.5f, ctrl.getTrSliderYpercent(), 1e-4f);
        fld.hlBtn.performClick();
        // without altitude hold the throttle rests at the bottom and the up/down/flip keys hide
        assertEquals(0.0f, ctrl.getTrSliderYpercent(), 1e-4f);
        assertEquals(View.GONE, fld.rollBtn.getVisibility());
        // Turns altitude hold back on, so the up and flip keys are shown again for the rest of the
        // test.
        fld.hlBtn.performClick();

        fld.upBtn.performClick();
        assertTrue(ctrl.getUpBtnState());
        // Up alone is held here, unlike the shared take-off and landing pulse on the drone panel.
        assertFalse(ctrl.getDownBtnState());
        fld.rollBtn.performClick();
        assertTrue(ctrl.getRollBtnState());
        touch(fld.eaSlider, MotionEvent.ACTION_DOWN, 480, 475);
        touch(fld.eaSlider, MotionEvent.ACTION_MOVE, 200, 475);
        // With roll armed, pushing left latches direction -1.
        assertEquals(-1, ctrl.getXyRollFlag());
        touch(fld.eaSlider, MotionEvent.ACTION_MOVE, 480, 100);
        // Later movement, even straight up, does not change the latched direction.
        assertEquals(-1, ctrl.getXyRollFlag());
        touch(fld.eaSlider, MotionEvent.ACTION_UP, 480, 100);
        Thread.sleep(1500);
        idle();
        // After the timed release, roll, its direction and up are all cleared.
        assertFalse(ctrl.getRollBtnState());
        assertEquals(0, ctrl.getXyRollFlag());
        assertFalse(ctrl.getUpBtnState());
    }

    @Test
    public void viewTypeSwapsThePanelOnce() throws InterruptedException {
        lxCtrlView ctrl = panel(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        lxUavCtrlView uav = (lxUavCtrlView) ctrl.view;
        // its hold-check thread runs, which the swap ends
        Screens.waitFor(() -> uav.ctrlState == 1);
        uav.setSpkerBtnState(true);
        // The drone view's speaker state is what the parent reports as voice enabled.
        assertTrue(ctrl.isVoiceEnabled());
        ctrl.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        // Setting the same type keeps the existing sub-view instead of rebuilding it.
        assertSame(uav, ctrl.view);

        ctrl.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        assertTrue(ctrl.view instanceof lxFldCtrlView);
        // The old view loses its listener and its parent, and its state leaves 1.
        assertNull(uav.listener);
        assertNull(uav.getParent());
        assertTrue(uav.ctrlState != 1);
        // The new view gets the full 1920 px width from the parent.
        assertEquals(1920, ctrl.view.getLayoutParams().width);
        calls.clear();
        ((lxFldCtrlView) ctrl.view).returnBtn.performClick();
        // The new panel's taps reach the same host.
        assertEquals(Arrays.asList("onExit"), calls);
    }

    @Test
    public void targetTapIsReportedAsFractions() {
        lxRectView rect = lxRectView.create(app, root);
        // An 800 x 400 layout, so a tap at (400, 100) reports x = 400/800 = 0.5 and y = 100/400 =
        // 0.25.
        rect.layout(0, 0, 800, 400);
        final PointF[] got = new PointF[1];
        rect.touchListener = uv -> got[0] = uv;
        touch(rect, MotionEvent.ACTION_DOWN, 400, 100);
        touch(rect, MotionEvent.ACTION_UP, 400, 100);
        assertNotNull(got[0]);
        assertEquals(0.5f, got[0].x, 1e-4f);
        assertEquals(0.25f, got[0].y, 1e-4f);

        got[0] = null;
        touch(rect, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of 160 px is not a tap, so nothing is reported.
        for (int i = 0; i < 8; i++) touch(rect, MotionEvent.ACTION_MOVE, 100 + i * 20, 100);
        touch(rect, MotionEvent.ACTION_UP, 260, 100);
        assertNull(got[0]);
    }

    @Test
    public void countdownShowsSecondsThenRuns() {
        // a whole number of seconds starts at its own number
        lxDelayTimsView whole = new lxDelayTimsView(app);
        root.addView(whole);
        whole.startCountdown(3000, 0xFF00BB00, null);
        // 3000 ms starts the display at "3".
        assertEquals("3", whole.getText().toString());

        lxDelayTimsView timer = new lxDelayTimsView(app);
        root.addView(timer);
        final int[] ran = {0};
        // 2999 ms also starts at "3", so the first shown number is the remaining time rounded up
        // to whole seconds.
        timer.startCountdown(2999, 0xFF00BB00, () -> ran[0]++);
        assertTrue(timer.isRunning());
        assertEquals("3", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2", timer.getText().toString());
        // 3100 ms in total passes 2999, so the action runs exactly once and the view hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, ran[0]);
        assertFalse(timer.isRunning());
        assertEquals(View.GONE, timer.getVisibility());
    }
}
