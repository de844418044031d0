/*
 * Launch screen that starts the native SDK and keeps the display on. It lays out its buttons, help
 * icon, Wi-Fi panel and background slides from the display's short side, so both orientations give
 * the same geometry. It drives the shared DeviceManager and a UI poll thread through the activity
 * lifecycle, registering itself as mode listener while resumed. It requires the privacy agreement
 * before opening NewControlActivity, and it tracks location and storage permissions. Public static
 * accessors let helper listeners and threads reach its private state and methods.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.aldeza.fldpublic.R;
import com.aldeza.fldpublic.ActSetup;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import unnamed.ActivityUtil;
import unnamed.Device;
import unnamed.DeviceManager;
import unnamed.DitherCurve;
import unnamed.LocationPermissionDialogListener;
import unnamed.LogDeleteListener;
import unnamed.LogUtil;
import unnamed.PrivacyClickSpan;
import unnamed.PrivacyOkListener;
import unnamed.PrefStore;
import unnamed.SlideItem;
import unnamed.StoragePermissionDialogListener;
import unnamed.UiRefreshThread;
import unnamed.UserAgreementClickSpan;
import unnamed.WifiButtonClickListener;
import unnamed.WorkerTask;

public class MainActivity extends Activity implements View.OnClickListener, DeviceManager.ModeListener {
    private FrameLayout mainView;
    /**
     * Process-wide singleton shared by every instance; onResume registers this activity as its
     * modeListener and onPause clears it again.
     */
    private static DeviceManager controller = DeviceManager.getInstance();
    private FrameLayout backgroundView;
    /**
     * Set in onCreate from the current orientation, so unlike layoutViews these are not sorted
     * into long and short sides.
     */
    public static int screenWidth, screenHeight;
    private TextView settingsText, calibrateText, startText, privacyText;
    private ImageView helpImage;
    private boolean running = true;
    private Thread workerThread = null;

    private float wifiPanelWidth = 0;
    private float toolbarHeight = 0;
    private FrameLayout wifiPanel = null;
    private TextView wifiActionButton = null;
    private lxPromitView overlay = null;
    /**
     * Holds the last result of requestPermission: 1 granted, 0 not granted, -1 refused without
     * rationale; it starts at -1 before any check.
     */
    private int fineLocationPermit = -1;
    private int externalRWPermit = -1;

    /**
     * Each drawable becomes one SlideItem, and layoutViews places the items side by side by index.
     */
    private int[] backgroundResIds = new int[] {
            R.drawable.mainview_bg0,
            R.drawable.mainview_bg1,
            R.drawable.mainview_bg2,
            R.drawable.mainview_bg3
    };

    private final List<SlideItem> backgroundViewGroup = new ArrayList<>();

    /**
     * Read only in onCreate, to decide whether a WorkerTask thread is started.
     */
    public static boolean startWorker = false;

    private DitherCurve ditherCurve = new DitherCurve();

    // Accessors used by the helper classes in the unnamed package
    public static void applyPrivacyTipView(MainActivity activity, TextView view) {
        activity.setPrivacyTipView(view);
    }

    public static boolean isRunning(MainActivity activity) {
        return activity.running;
    }

    public static boolean isPermissionGranted(MainActivity activity, String permission) {
        return activity.hasPermission(permission);
    }

    /**
     * Returns the value passed in, not the previous state.
     */
    public static boolean setRunning(MainActivity activity, boolean running) {
        activity.running = running;
        return running;
    }

    public static void launchNewControl(MainActivity activity) {
        activity.openNewControl();
    }

    public static boolean checkPrivacy(MainActivity activity, boolean launched) {
        return activity.checkPrivacyAgreed(launched);
    }

    public static TextView getWifiActionButton(MainActivity activity) {
        return activity.wifiActionButton;
    }

    public static void launchPrivacyPage(MainActivity activity, boolean isTerms) {
        activity.openPrivacyPage(isTerms);
    }

    public static List<SlideItem> getBackgroundViewGroup(MainActivity activity) {
        return activity.backgroundViewGroup;
    }

    /**
     * Gives 1 when already granted, otherwise 0, and with prompt it asks the system only when a
     * rationale should be shown; with no rationale it returns -1 and asks nothing. With prompt
     * false a missing permission always gives 0, never -1.
     */
    private int requestPermission(String permission, int requestCode, boolean prompt) {
        int permitted = 1;
        int permit = ContextCompat.checkSelfPermission(this, permission);
        if (permit != PackageManager.PERMISSION_GRANTED) {
            permitted = 0;
            if (prompt) {
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (rationale) {
                    Log.e("MainActivity", "RequestPower: 没有权限，向用户请求权限");
                    String[] permissions = new String[1];
                    permissions[0] = permission;
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                } else {
                    Log.e("MainActivity", "RequestPower: 没有权限，请到设置中打开");
                    permitted = -1;
                }
            }
        }
        return permitted;
    }

    /**
     * True only when every permission is already granted; null or empty input gives false. When
     * request is set, only the missing ones are asked for, in a single call with requestCode.
     */
    private boolean requestPermissions(String[] permissions, int requestCode, boolean request) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        List<String> permits = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permits.add(permission);
            }
        }
        if (permits.size() == 0) {
            return true;
        }
        if (request) {
            // Passing a zero-length array lets toArray allocate one of the right size.
            String[] items = new String[0];
            items = permits.toArray(items);
            ActivityCompat.requestPermissions(this, items, requestCode);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permitted = false;
        // A single granted entry is enough to mark the request as permitted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permitted = true;
                break;
            }
        }
        if (permitted) {
            // Codes 1 and 2 match requestStoragePermission and requestLocationPermission; code 3
            // from checkPrivacyAgreed falls to default and changes no field.
            switch (requestCode) {
                case 1:
                    externalRWPermit = 1;
                    break;

                case 2:
                    fineLocationPermit = 1;
                    break;

                default:
                    break;
            }
        } else {
            Log.w("MainActivity", "onRequestPermissionsResult: 用户不同意，向用户展示该权限作用 " + requestCode);
        }
    }

    public int requestLocationPermission(boolean prompt) {
        fineLocationPermit = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, prompt);
        // Only reachable when prompt is true, so the onResume calls with false never show this
        // dialog.
        if (fineLocationPermit == -1) {
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(this)
                    .setTitle(getString(R.string.lcPermissionRqTip));
            // The confirming label sits on the negative button, which carries the listener; the
            // other button has no listener and only closes the dialog.
            builder.setNegativeButton(getString(R.string.tip_YesBtn), new LocationPermissionDialogListener(this));
            builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            builder.create().show();
        }
        return fineLocationPermit;
    }

    public int requestStoragePermission(boolean prompt) {
        externalRWPermit = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, prompt);
        if (externalRWPermit == -1) {
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(this)
                    .setTitle(getString(R.string.rwPermissionRqTip));
            builder.setNegativeButton(getString(R.string.tip_YesBtn), new StoragePermissionDialogListener(this));
            builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            builder.create().show();
        }
        return externalRWPermit;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ActivityUtil.prepare(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with nativeDestroy at the end of onDestroy.
        UAVSDK.getInstance().nativeCreate();

        ActivityUtil.prepare(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        mainView = findViewById(R.id.ActMainView);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        backgroundView = findViewById(R.id.bgimgView);
        // Both the view children and the list are cleared first, so their indices stay in step and
        // nothing is added twice.
        backgroundView.removeAllViews();
        backgroundViewGroup.clear();
        for (int i = 0; i < backgroundResIds.length; i++) {
            ImageView imageView = new ImageView(this);
            backgroundViewGroup.add(new SlideItem(this, imageView, backgroundResIds[i], i));
            backgroundView.addView(imageView);
        }

        wifiPanel = findViewById(R.id.ActMainWiFiView);
        wifiActionButton = findViewById(R.id.ActMainWiFiBtn);
        helpImage = findViewById(R.id.mainHelp);
        helpImage.setVisibility(View.GONE);

        settingsText = findViewById(R.id.mainSet);
        calibrateText = findViewById(R.id.act_main_calibrate);
        startText = findViewById(R.id.act_main_start);
        privacyText = findViewById(R.id.act_main_Privacy);
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.getPaint().setAntiAlias(true);

        // Added last, so it is drawn above the other children of mainView; layoutViews sizes it to
        // the full screen.
        overlay = new lxPromitView(this);
        mainView.addView(overlay);

        setupWifiButton();
        // Needs every view found above; it also calls layoutWifiPanel, which reads margin,
        // iconSize, toolbarHeight and wifiPanelWidth that layoutViews sets first.
        layoutViews();

        calibrateText.setOnClickListener(this);
        startText.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        settingsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        controller.init(this);
        // On a first launch the bundle is null.
        controller.saveState(bundle);
        controller.modeListener = this;

        // The returned int is used only in the log line below.
        int connected = controller.release();

        if (startWorker) {
            workerThread = new Thread(new WorkerTask(this));
            workerThread.start();
        }
        // Stops any poll thread that already exists before starting a new one.
        restartPoller();

        Log.d("MainActivity", "onCreate  cnnect:" + connected + "  " + getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());

        // Shows the agreement overlay if not yet agreed, otherwise asks for the missing
        // targetPermissions with code 3.
        checkPrivacyAgreed(false);
    }

    private void setupWifiButton() {
        wifiActionButton.setOnClickListener(new WifiButtonClickListener(this));
        wifiActionButton.setText("");
    }

    /**
     * Aligns the panel with the help icon row. For a short side of 1080: toolbarHeight 108, margin
     * 86.4, iconSize 129.6, so wy = 86.4 + (129.6 - 108) / 2 = 97.2, centring the 108-px panel on
     * the icon's vertical centre.
     */
    private void layoutWifiPanel(boolean instance) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        if (screenWidth < screenHeight) {
            float ww = screenWidth;
            screenWidth = screenHeight;
            screenHeight = ww;
        }

        // The inner button is inset by padding on every side, so it is 2 × padding smaller in both
        // directions; with toolbarHeight 108 that is 5.4 px per side.
        float padding = toolbarHeight * 0.05f;
        float buttonSize = toolbarHeight;
        float buttonPadding = padding * 2F;

        // wifi按钮区域
        int wst = (int)(toolbarHeight * 0.1F);
        float wy = margin + ((iconSize - toolbarHeight) / 2F);
        lgUtil.setViewMargins(margin, wy, wifiPanelWidth, buttonSize, wifiPanel);
        // wifi连接按钮
        lgUtil.setViewMargins(padding, padding, wifiPanelWidth - buttonPadding, buttonSize - buttonPadding, wifiActionButton);
        // 108 / 2.5 gives 43.2 px text.
        wifiActionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbarHeight / 2.5F);
        lgUtil.setRoundedBackground(0, 2, 0x50ffffff, toolbarHeight / 2F, wifiActionButton);
        lgUtil.setRoundedBackground(0, 2, 0x50ffffff, toolbarHeight / 2F, wifiPanel);

        // wst is 10% of toolbarHeight, truncated; 108 gives 10 px of horizontal padding.
        wifiActionButton.setPadding(wst, 0, wst, 0);
    }

    /**
     * This field and the three sizes below are zero until layoutViews runs; updateTexts checks for
     * that.
     */
    private float iconSize = 0.0F;

    private float margin = 0F;

    private float longSide = 0F;

    private float shortSide = 0F;

    private float buttonHeight = 0F;

    private boolean calibrating = false;

    /**
     * Every size comes from the short side h. For 1920×1080: buttonWidth 140, textViewWidth 518,
     * margin 86.4, x = 960 − 604.4 = 355.6, so settings spans 355.6–873.6 and start 1046.4–1564.4.
     * That places the row symmetrically about the centre with a 172.8 gap, at y = 1080 − 280 =
     * 800.
     */
    private void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = Math.max(dm.widthPixels, dm.heightPixels);
        float h = Math.min(dm.widthPixels, dm.heightPixels);
        longSide = w;
        shortSide = h;

        iconSize = Math.min(w, h) * 0.12F;

        lgUtil.setViewMargins(0, 0, w, h, overlay);

        toolbarHeight = h * 0.1f;
        wifiPanelWidth = toolbarHeight * 5F;

        margin = h * 0.08F;

        lgUtil.setViewMargins(longSide - (iconSize * 2F), margin, iconSize, iconSize, helpImage);

        // Hidden, so only settings and start share the button row.
        calibrateText.setVisibility(View.GONE);

        float buttonWidth = 140F * h / 1080F;
        float textViewWidth = buttonWidth * 3.7F;

        float center = w / 2F;
        float x = center - (margin + textViewWidth);

        buttonHeight = buttonWidth;

        float y = h - buttonHeight * 2F;

        lgUtil.setViewMargins(x, y, textViewWidth, buttonHeight, settingsText);
        lgUtil.setViewMargins(x + (margin + textViewWidth + margin), y, textViewWidth, buttonHeight, startText);

        // The text size is set before measuring so the measured width matches the final font; a
        // margin is added on each side and the result is centred on the long side, in the bottom
        // button-height strip.
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.3f);
        float textWidth = lgUtil.measureTextWidth(privacyText);
        float toolbarWidth = margin * 2F + textWidth;

        lgUtil.setViewMargins((longSide - toolbarWidth) / 2F, shortSide - buttonHeight, toolbarWidth, buttonHeight, privacyText);

        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.35f);
        calibrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.35f);
        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.35f);


        float size = buttonHeight / 2F;
        lgUtil.setRoundedBackground(0x22000000, 2, 0x50ffffff, size, settingsText);
        lgUtil.setRoundedBackground(0x22000000, 2, 0x50ffffff, size, startText);

        // Slides use the full short side as height and an 800:640 aspect. With h 1080, iw is 1350,
        // so they sit at x = 0, 1350, 2700 and 4050; each SlideItem records its left, width and
        // height.
        int ih = (int) h;
        int iw = (int) (ih * 800 / 640F);
        int imageLeft = 0;
        for (SlideItem item : backgroundViewGroup) {
            lgUtil.setViewMargins(imageLeft, 0.0F, iw, ih, item.image);
            item.posX = imageLeft;
            item.size = iw;
            item.gap = ih;

            imageLeft += iw;
        }

        layoutWifiPanel(false);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainSet:
                lgUtil.startActivity(this, ActSetup.class, null);
                break;

            case R.id.act_main_Privacy:
                lgUtil.startActivity(this, ActivityPrivacy.class, null);
                break;

            case R.id.act_main_calibrate:
                calibrating = true;
                // The three trim values are reset to 32 only while the controller is prepared;
                // otherwise the click just sets the flag.
                if (controller.isPrepared()) {
                    PrefStore.put(this, "UserDataELEVTun", 32f);
                    PrefStore.put(this, "UserDataAILETun", 32f);
                    PrefStore.put(this, "UserDataRUDDTun", 32f);
                }
                break;

            case R.id.act_main_start:
                // When not agreed, this shows the agreement overlay with launched true, which is
                // passed on to PrivacyOkListener.
                if (checkPrivacyAgreed(true)) {
                    openNewControl();
                }
                break;
        }
    }

    private void openNewControl() {
        lgUtil.startActivity(this, NewControlActivity.class, null);
    }

    /**
     * Reloads the labels on every resume and re-centres the privacy link, whose width depends on
     * the text. The guard skips this if layoutViews has not run yet.
     */
    private void updateTexts() {
        startText.setText(getString(R.string.start_btn));
        settingsText.setText(getString(R.string.act_setting_title));
        privacyText.setText(getString(R.string.act_setting_Privacy));

        if (longSide > 0 && shortSide > 0 && buttonHeight > 0) {
            float textWidth = lgUtil.measureTextWidth(privacyText);
            float toolbarWidth = margin * 2F + textWidth;

            lgUtil.setViewMargins((longSide - toolbarWidth) / 2F, shortSide - buttonHeight, toolbarWidth, buttonHeight, privacyText);
        }
    }

    private boolean hasPermission(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors onPause: the listener is registered again, and the poll thread resumes.
        controller.close();
        controller.modeListener = this;
        controller.frameListener = null;
        pollThread.paused = false;

        updateTexts();

        // Prompt false only refreshes the stored results; no system request or dialog is shown
        // here.
        requestStoragePermission(false);
        requestLocationPermission(false);

        Log.d("MainActivity", "onResume: ");
    }

    /**
     * Requested together under code 3 once the privacy agreement exists.
     */
    private final static String[] targetPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private boolean checkPrivacyAgreed(boolean launched) {
        Object result = PrefStore.get(this, "PrivacyKey", false);
        // A missing value, or one that is not a Boolean, counts as not agreed.
        boolean agreed = (result instanceof Boolean) && (boolean) result;

        Log.d("MainActivity", "onCheckPrivacyAgree: " + agreed);
        if (agreed) {
            requestPermissions(targetPermissions, 3, true);
        } else {
            overlay.show(getString(R.string.lossFollowTips), null, getString(R.string.privacyDisagree), getString(R.string.privacyAgree), 0, new PrivacyOkListener(this, launched));
        }
        return agreed;
    }

    /**
     * Fills privacyContent with the two link texts, finds each one's first position in the result,
     * and makes that range clickable and coloured. The highlight is made transparent, and
     * LinkMovementMethod lets the ClickableSpans receive taps.
     */
    private void setPrivacyTipView(TextView textView) {
        String privacyPolicy = getString(R.string.privacyPolicyTxt);
        String termsServices = getString(R.string.privacyTermsServicesTxt);
        String privacyContent = getString(R.string.privacyContent);

        // Formats with the English locale regardless of the device locale.
        String monolithicText = String.format(Locale.ENGLISH, privacyContent, privacyPolicy, termsServices);
        int pyst = monolithicText.indexOf(privacyPolicy);
        int pyen = pyst + privacyPolicy.length();
        int tsst = monolithicText.indexOf(termsServices);
        int tsen = tsst + termsServices.length();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(monolithicText);

        LogUtil.logDebug("MainActivity", "onSetPrivacyTipView: pyst:%d, pyen:%d", pyst, pyen);
        builder.setSpan(new PrivacyClickSpan(this), pyst, pyen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UserAgreementClickSpan(this), tsst, tsen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff63c8e6), pyst, pyen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff63c8e6), tsst, tsen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        textView.setHighlightColor(0x00000000);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Result code 202 is handled in onActivityResult, which dismisses the overlay when the page
     * returns −1.
     */
    private void openPrivacyPage(boolean pyst) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eIsTemsKey", pyst);
        lgUtil.startActivityForResult(this, ActivityPrivacy.class, bundle,202);
    }

    @Override
    protected void onStart() {
        ActivityUtil.prepare(this);
        super.onStart();
        controller.flush();
        Log.d("MainActivity", "onStart: ");
    }

    @Override
    protected void onStop() {
        controller.resume();
        Log.d("AAA ", "onStop: ");
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Both listeners are cleared and the poll thread is paused; onResume restores them.
        controller.pause();
        controller.modeListener = null;
        controller.frameListener = null;

        pollThread.paused = true;

        Log.d("MainActivity", "onPause: ");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy: ");
        // Helpers see this flag through isRunning; the worker thread is interrupted as well.
        running = false;
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        controller.stop();
        controller.reset();
        // Stops the poll thread before the native side is destroyed below.
        stopPoller();

        UAVSDK.getInstance().nativeDestroy();

        super.onDestroy();
    }

    /**
     * Starting at zero makes the first back press always show the toast.
     */
    private long lastBackTime = 0;

    private long lastCheckTime = 0L;

    private long lastUpdateTime = 0L;

    /**
     * A second press within 2000 ms closes the screen. With a press at t, a press at t+1500
     * finishes, while one at t+2500 shows the toast again and restarts the window.
     */
    private void lgExitApp() {

        Log.d("AAA ", "lgExitApp: " + (System.currentTimeMillis() - lastBackTime > 2000));
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            lgUtil.showToast(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            lgUtil.cancelToast();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        lgExitApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 201 asks whether to keep or delete the log files, handled by LogDeleteListener;
        // code 202 comes from openPrivacyPage.
        if (requestCode == 201) {
            // 日志删除询问
            overlay
                .show("提示",
                        "日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！",
                        "保留", "删除", -1L, new LogDeleteListener(this));
        } else if (requestCode == 202) {
            Log.d("MainActivity", "onActivityResult XXH Type: " + resultCode);
            // −1 is Activity.RESULT_OK.
            if ((overlay != null) && (-1 == resultCode)) {
                overlay.dismiss();
            }
        }
    }

    private UiRefreshThread pollThread = null;
    private void restartPoller() {
        stopPoller();
        if (pollThread == null) {
            pollThread = new UiRefreshThread(this);
            pollThread.start();
        }
    }

    /**
     * Clears the running flag and interrupts without joining, so the old thread may still be
     * finishing after the reference is dropped.
     */
    private void stopPoller() {
        if (pollThread != null) {
            pollThread.running = false;
            pollThread.interrupt();
            pollThread = null;
        }
    }

    Timer timer = null;

    @Override
    public void onStateChanged(Device device, Device.ConnState state) {}

    @Override
    public void onModeChanged(DeviceManager.DeviceType type) {}
}
