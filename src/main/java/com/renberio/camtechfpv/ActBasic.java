/*
 * Base activity that keeps the screen on, applies the app language, tracks storage and location
 * permission flags, and keeps full-screen pixel dimensions in public fields. Both onCreate and
 * onConfigurationChanged call updateScreenMetrics. That method recomputes screenWidth,
 * screenHeight and scaleUnit, and turns the orientation listener off in portrait and on in
 * landscape. onResume and onPause enable and disable the same listener around the visible period.
 * The permission flags are set from an immediate check in requestStoragePermission and
 * requestLocationPermission, or later from onRequestPermissionsResult, matched by request code 1
 * for storage and 2 for location.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.LanguageUtil;
import unnamed.LayoutUtil;
import unnamed.LogUtil;
import unnamed.ScreenOrientationListener;

public class ActBasic extends Activity {

    /**
     * Shared formatters created once in the static block below; Locale.ENGLISH keeps digits and
     * symbols the same whatever the device locale is.
     */
    public static SimpleDateFormat fileDateFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat logTimeFormat;

    static {
        // "yyyyMMdd" yields an eight-digit day stamp, "HHmmssSSS" a nine-digit time stamp
        // including milliseconds, and the log format a readable stamp with milliseconds.
        fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
        logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    }
    //region properties
    public float screenWidth = 0, screenHeight = 0, scaleUnit = 0;
    /**
     * Read and written only through the static accessors below; this class never interprets the
     * value itself.
     */
    private int orientationState = 0;

    private OrientationEventListener orientationListener = null;
    private boolean locationPermitted = false;
    private boolean storagePermitted = false;
    boolean hasNavBar = false;
    float navBarHeight = 0;
    //endregion

    private static final String TAG = "ActBasic";

    //region public functions
    public static int getOrientationState(ActBasic basic) {
        return basic.orientationState;
    }

    /**
     * Returns the value just stored, so a caller can assign and test in one expression.
     */
    public static int setOrientationState(ActBasic basic, int orientationState) {
        return basic.orientationState = orientationState;
    }
    //endregion


    private boolean requestPermission(String permission, int permissionCode, boolean force) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            if (force)
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        permissionCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = false;
        // A single granted entry counts as success for the whole request; each request here
        // carries one permission, so this matches that permission. A denial never clears a flag
        // that is already true.
        for (int idx = 0; idx < permissions.length; idx++) {
            if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
                break;
            }
        }
        if (isGranted)
            switch (requestCode) {
                case 1:
                    storagePermitted = true;
                    break;
                case 2:
                    locationPermitted = true;
                    break;
                default:
                    break;
            }
    }

    public boolean requestLocationPermission(boolean force) {
        // The flag is overwritten with the current check result, so a permission revoked since the
        // last check turns it back to false.
        return locationPermitted = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, force);
    }

    public boolean requestStoragePermission(boolean force) {
        return storagePermitted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, force);
    }

    //region life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.applyLanguage(this);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before updateScreenMetrics runs, because that method dereferences the listener.
        // It starts disabled; updateScreenMetrics then enables it if the activity opens in
        // landscape.
        orientationListener = new ScreenOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.disable();
        // Passing false only records the current grant state without prompting the user.
        requestStoragePermission(false);
        requestLocationPermission(false);
        updateScreenMetrics();
        LogUtil.logDebug(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors updateScreenMetrics: the listener is re-enabled only outside portrait and only
        // if the device can report orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && orientationListener.canDetectOrientation())
            orientationListener.enable();
        Log.d(TAG, "onResume: " + Locale.SIMPLIFIED_CHINESE.getLanguage()
                + " " + Locale.CHINESE.getDisplayName()
                + " " + Locale.TRADITIONAL_CHINESE.getCountry());
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        orientationListener.disable();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LanguageUtil.applyLanguage(this);
        updateScreenMetrics();
        super.onConfigurationChanged(newConfig);
    }
    //endregion


    private void updateScreenMetrics() {
        hasNavBar = LayoutUtil.hasNavigationBar(this);
        navBarHeight = LayoutUtil.getNavigationBarHeight(this);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics display = getResources().getDisplayMetrics();
        // Two percent of the shorter display side, e.g. 1080x2340 gives scaleUnit 21.6.
        scaleUnit = Math.min(display.widthPixels, display.heightPixels) * 0.02f;
        if (isPortrait) {
            screenWidth = display.widthPixels;
            // The navigation bar height is added along the axis the bar occupies. In portrait,
            // 1080x2160 with a 120-pixel bar gives 1080x2280; in landscape the bar is added to the
            // width instead.
            screenHeight = display.heightPixels + (hasNavBar ? navBarHeight : 0);
            logPortraitSize(screenWidth, screenHeight);
        } else {
            screenWidth = display.widthPixels + (hasNavBar ? navBarHeight : 0);
            screenHeight = display.heightPixels;
            logLandscapeSize(screenWidth, screenHeight);
        }
        if (isPortrait)
            orientationListener.disable();
        else if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    private void logPortraitSize(float screenWidth, float screenHeight) {
        LogUtil.logDebug(TAG, "竖屏 WxH:%.0fx%.0f", screenWidth, screenHeight);
    }

    private void logLandscapeSize(float screenWidth, float screenHeight) {
        LogUtil.logDebug(TAG, "横屏 WxH:%.0fx%.0f", screenWidth, screenHeight);
    }

    public void logLandscapeState(boolean isLeft) {
        // The bar height is reported only when isLeft is true and a bar exists; otherwise 0 is
        // logged.
        float navHeight = isLeft && hasNavBar ? navBarHeight : 0;
        LogUtil.logInfo(TAG, "横屏[%d] WxH:%.0fx%.0f  barH:%.0f",
                isLeft ? 1 : 0, screenWidth, screenHeight, navHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
