package com.aldeza.fldpublic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import unnamed.DeviceManager;

/**
 * Closes what a test left open, so none of it runs on into the next test: the activities still
 * alive are paused, stopped and destroyed (their onPause/onDestroy stop the threads they started),
 * the windows still shown, popups and dialogs among them, are removed, and the devices are stopped
 * as the control screen leaves them, which ends the stand-ins' streams. Called from each test
 * class's @After.
 */
final class Cleanup {

    private Cleanup() {
    }

    static void closeAll() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity a : monitor.getActivitiesInStage(Stage.RESUMED)) in.callActivityOnPause(a);
        for (Stage s : new Stage[]{Stage.PAUSED, Stage.STARTED, Stage.RESTARTED}) {
            for (Activity a : monitor.getActivitiesInStage(s)) in.callActivityOnStop(a);
        }
        for (Stage s : new Stage[]{Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : monitor.getActivitiesInStage(s)) in.callActivityOnDestroy(a);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View v : windows.getWindowViews()) windows.removeView(v, true);
        DeviceManager.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
