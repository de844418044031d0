/*
 * Robolectric tests that start each screen, tap views found by their shown text and check three
 * things: the next intent an activity fired, the preferences written through PrefStore, and
 * whether the prompt view is shown. Consent is the state the tests share: storeConsent writes
 * "PrivacyKey" before a screen starts, and consent reads it back through
 * ActMain.isPrivacyAccepted. Every start and tap idles the main looper afterwards, so work posted
 * by the screen has run before the assertions. tearDown puts back the static flag one test sets
 * and calls Cleanup.closeAll.
 */
package com.aldeza.fldpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxPromitView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import unnamed.PrefStore;

/**
 * The start path and the home, privacy, settings and help screens, driven
 * through the screens as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Set fresh in setUp; used to turn string resource ids into the text the screens show.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * ActMain.wifiCheckEnabled is static, so it is put back here; otherwise a test that sets it
     * would leave it set for the tests that follow in the same class loader.
     */
    @After
    public void tearDown() {
        ActMain.wifiCheckEnabled = false;
        Cleanup.closeAll();
    }

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs what
     * those steps posted to the main looper. A null intent builds the activity with its default
     * intent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /**
     * Resolves the id through the application, so the search uses the same text the screen shows.
     */
    private TextView find(View view, int textId) {
        return Screens.find(view, app.getString(textId));
    }

    private void tap(View root, int textId) {
        tap(root, app.getString(textId));
    }

    /**
     * Screens.find matches only shown TextViews, so a view that is hidden or absent fails the
     * assertNotNull, with the text as the failure message.
     */
    private static void tap(View root, String text) {
        TextView view = Screens.find(root, text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the link span over the given text, as a tap on it does. */
    private void tapLink(TextView view, int textId) {
        // The cast needs text set as a Spanned; plain text would throw here. performClick on the
        // view does not reach the span, so the span is found and clicked directly.
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(app.getString(textId));
        // Asks for the spans over the first character of the link text; for text found at 12 that
        // is getSpans(12, 13). Exactly one span must cover it.
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
    }

    private static boolean consent() {
        return ActMain.isPrivacyAccepted(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes the consent key directly, so the test starts as if the user had already agreed.
     */
    private static void storeConsent() {
        PrefStore.put(RuntimeEnvironment.getApplication(), "PrivacyKey", true);
    }

    /**
     * The launcher intent starts ActStart the way the home screen would.
     */
    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Expects an explicit intent and compares only the component's class name, not its extras.
     */
    private static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    // ---- the start path ----

    @Test
    public void firstStartShowsPromptAndAgreeOpensMainWithConsent() {
        ActStart splash = start(ActStart.class, launcher());
        lxPromitView prompt = splash.getPromitView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(consent());

        tap(prompt, R.string.privacyAgree);

        assertTrue(consent());
        // getNextStartedActivity takes the intent off the shadow's queue, so each later call sees
        // the next one.
        assertStarted(ActMain.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithConsentReachesMainAfterSplash() throws Exception {
        storeConsent();
        ActStart splash = start(ActStart.class, launcher());
        assertEquals(View.GONE, splash.getPromitView().getVisibility());
        // With consent stored, nothing is started at setup; the move to ActMain waits for
        // waitThread.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Waits at most 5 s for the thread. The idle then runs anything the thread posted to the
        // main looper before the check.
        splash.waitThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        assertStarted(ActMain.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosedDuringItsWaitEndsTheWait() throws Exception {
        storeConsent();
        ActivityController<ActStart> controller = Robolectric.buildActivity(ActStart.class, launcher()).setup();
        ActStart.SplashWaitThread wait = controller.get().waitThread;
        // Destroys the splash while its wait is still running; the thread must then end within 3
        // s.
        controller.pause().stop().destroy();
        wait.join(3000);
        assertFalse(wait.isAlive());
    }

    @Test
    public void disagreeClosesPromptWithoutConsent() {
        ActStart splash = start(ActStart.class, launcher());
        tap(splash.getPromitView(), R.string.privacyDisagree);

        assertEquals(View.GONE, splash.getPromitView().getVisibility());
        assertFalse(consent());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashPromptLinksOpenTermsAndPolicyPages() {
        ActStart splash = start(ActStart.class, launcher());
        TextView message = splash.getPromitView().getTipV();

        tapLink(message, R.string.privacyTermsServicesTxt);
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertStarted(ActPrivacy.class, terms);
        // The defaults are the opposite of the expected values (false here, true for the policy
        // link), so a missing extra fails the test.
        assertTrue(terms.getBooleanExtra("eIsTemsKey", false));

        tapLink(message, R.string.privacyPolicyTxt);
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertStarted(ActPrivacy.class, policy);
        assertFalse(policy.getBooleanExtra("eIsTemsKey", true));
    }

    // ---- home screen ----

    @Test
    public void homeShowsBannerButtonsAndPromptWithoutConsent() {
        ActMain main = start(ActMain.class);
        assertEquals(4, main.bgContainer.getChildCount());
        assertNotNull(find(main.mainContainer, R.string.start_btn));
        assertNotNull(find(main.mainContainer, R.string.act_setting_title));
        assertEquals(View.VISIBLE, main.getPromitView().getVisibility());
    }

    @Test
    public void startIsGatedByConsent() {
        ActMain main = start(ActMain.class);
        // Disagreeing closes the prompt. Tapping start then shows the prompt again and starts
        // nothing.
        tap(main.getPromitView(), R.string.privacyDisagree);

        main.startView.performClick();
        assertEquals(View.VISIBLE, main.getPromitView().getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Agreeing after a blocked start opens ActCtrlN at once, with no second tap on start.
        tap(main.getPromitView(), R.string.privacyAgree);
        assertTrue(consent());
        assertStarted(ActCtrlN.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startWithConsentOpensControl() {
        storeConsent();
        ActMain main = start(ActMain.class);
        assertEquals(View.GONE, main.getPromitView().getVisibility());

        main.startView.performClick();
        assertStarted(ActCtrlN.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void privacyLinkAndSettingsOpenTheirScreens() {
        storeConsent();
        ActMain main = start(ActMain.class);
        main.privacyView.performClick();
        assertStarted(ActPrivacy.class, shadowOf(main).getNextStartedActivity());
        main.settingView.performClick();
        assertStarted(ActSetup.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homePromptLinksOpenPagesAndAgreeThereClosesPrompt() {
        ActMain main = start(ActMain.class);
        TextView message = main.getPromitView().getTipV();

        tapLink(message, R.string.privacyTermsServicesTxt);
        // The home prompt starts the pages for a result with request code 202. The splash prompt
        // uses a plain start instead.
        ShadowActivity.IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(ActPrivacy.class, terms.intent);
        assertEquals(202, terms.requestCode);
        assertTrue(terms.intent.getBooleanExtra("eIsTemsKey", false));

        tapLink(message, R.string.privacyPolicyTxt);
        ShadowActivity.IntentForResult policy = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(policy.intent.getBooleanExtra("eIsTemsKey", true));

        // Sends RESULT_OK back to ActMain as if the policy page had been agreed to; the home
        // prompt must then close.
        shadowOf(main).receiveResult(policy.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.getPromitView().getVisibility());
    }

    @Test
    public void wifiPillOpensWifiSettingsWithLocationPermission() {
        storeConsent();
        // With location granted, the Wi-Fi pill opens Wi-Fi settings at once. Without it, the next
        // test shows that the prompt asks first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActMain main = start(ActMain.class);

        main.wifiStatusView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, intent.getAction());
    }

    @Test
    public void wifiPillAsksForLocationFirst() {
        storeConsent();
        ActMain main = start(ActMain.class);

        main.wifiStatusView.performClick();
        assertEquals(View.VISIBLE, main.getPromitView().getVisibility());
        tap(main.getPromitView(), R.string.tip_YesBtn);

        // Checks only the first permission in the last request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void wifiNameShowsInPill() {
        storeConsent();
        ActMain main = start(ActMain.class);
        // Calls the listener directly, as the Wi-Fi watcher would, so no network is involved.
        main.wifiListener.onWifiChanged(true, "FLOW_1A2B3C");
        assertEquals("FLOW_1A2B3C", main.wifiStatusView.getText().toString());
    }

    @Test
    public void helpImagePopupLinksToWriteSettings() {
        storeConsent();
        // The help image shows while the app may not modify system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The help image is checked only while this flag is true; tearDown clears it.
        ActMain.wifiCheckEnabled = true;
        ActMain main = start(ActMain.class);
        assertEquals(View.VISIBLE, main.helpImage.getVisibility());

        main.helpImage.performClick();
        assertTrue(main.confirmPopup.isShowing());
        // Takes the popup content's first child to be the tip text.
        TextView tip = (TextView) ((ViewGroup) main.confirmPopup.getContentView()).getChildAt(0);
        tapLink(tip, R.string.connect_noimg_itp1);
        // Runs whatever the link click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
    }

    @Test
    public void logDeletePromptDeletesLogFile() throws Exception {
        storeConsent();
        File log = new File(app.getFilesDir(), "log.txt");
        assertTrue(log.createNewFile());
        // Points the app at a real file so the test can see that it gets deleted.
        lxApplication.logFilePath = log.getAbsolutePath();
        ActMain main = start(ActMain.class);

        // A result for request code 201 is what brings up the delete prompt.
        main.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.getPromitView().getVisibility());
        // Taps by literal text, not by resource id, so the label must match exactly.
        tap(main.getPromitView(), "删除");

        assertFalse(log.exists());
        assertEquals(View.GONE, main.getPromitView().getVisibility());
    }

    @Test
    public void backPressClosesHome() {
        storeConsent();
        ActMain main = start(ActMain.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- privacy page ----

    private ActPrivacy privacy(boolean terms) {
        // eIsTemsKey true opens the terms tab, false opens the policy tab.
        Intent intent = new Intent(app, ActPrivacy.class).putExtra("eIsTemsKey", terms);
        return start(ActPrivacy.class, intent);
    }

    private static String url(ActPrivacy page) {
        // The URL the shadow WebView last loaded, which tells which asset page is shown.
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void privacyPageShowsTabsAndPages() {
        ActPrivacy page = privacy(true);
        assertTrue(page.termsButton.isPicked());
        assertEquals("file:///android_asset/Terms_zh.html", url(page));

        page.policyButton.performClick();
        assertTrue(page.policyButton.isPicked());
        assertFalse(page.termsButton.isPicked());
        assertEquals("file:///android_asset/Privacy_zh_all.html", url(page));
    }

    @Test
    public void privacyPagesAreBundled() throws Exception {
        for (String name : new String[]{"Privacy_zh_all.html", "Terms_zh.html"}) {
            // open throws if the asset is missing, failing the test; available() > 0 rejects an
            // empty file.
            assertTrue(app.getAssets().open(name).available() > 0);
        }
    }

    @Test
    public void privacyAgreeStoresConsentAndReturnsOk() {
        ActPrivacy page = privacy(false);
        page.agreeButton.performClick();
        assertTrue(consent());
        // agreeButton sets RESULT_OK; the disagree and back tests expect 0, which is
        // Activity.RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyDisagreeClearsConsent() {
        storeConsent();
        ActPrivacy page = privacy(false);
        page.disagreeButton.performClick();
        assertFalse(consent());
        assertEquals(0, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyBackArrowLeavesConsent() {
        storeConsent();
        ActPrivacy page = privacy(false);
        // The back arrow closes the page without touching stored consent.
        page.topView.getLeftButton().performClick();
        assertTrue(consent());
        assertEquals(0, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    // ---- settings and help ----

    @Test
    public void settingsShowDefaultsTheControlViewsRead() {
        ActSetup setup = start(ActSetup.class);
        // Defaults are on, off, off for the three checks.
        assertTrue(setup.settingChecks[0].getSel());
        assertFalse(setup.settingChecks[1].getSel());
        assertFalse(setup.settingChecks[2].getSel());
    }

    @Test
    public void settingsWriteThePreferencesTheControlViewsRead() {
        ActSetup setup = start(ActSetup.class);
        // Each label click toggles its setting once, so on, off, off becomes off, on, on, as the
        // asserts below expect.
        for (TextView label : setup.settingLabels) {
            label.performClick();
        }
        // Read as lxUavCtrlView.restoreUserData and lxFldCtrlView.loadSettings read them.
        assertFalse((Boolean) PrefStore.get(app, "UserDataAudoSave", true));
        assertTrue((Boolean) PrefStore.get(app, "UserDataRLHand", false));
        assertTrue((Boolean) PrefStore.get(app, "UserDataUdrlMode", false));

        // Clicking the check itself toggles as well: RLHand goes back from on to off.
        setup.settingChecks[1].performClick();
        assertFalse((Boolean) PrefStore.get(app, "UserDataRLHand", false));
        // A newly started ActSetup reads the stored UdrlMode back as on.
        assertTrue(start(ActSetup.class).settingChecks[2].getSel());
    }

    @Test
    public void settingsOpenHelpAndBackCloses() {
        ActSetup setup = start(ActSetup.class);
        setup.helpLabel.performClick();
        assertStarted(ActHelp.class, shadowOf(setup).getNextStartedActivity());
        setup.backButton.performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void helpPagesThroughItsImages() {
        ActHelp help = start(ActHelp.class);
        // Two help images give two adapter pages and two indicator views.
        assertEquals(2, help.pageContainer.getAdapter().getCount());
        assertEquals(2, help.indicatorViews.size());
        help.pageContainer.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, help.pageContainer.getCurrentItem());
    }

    @Test
    public void helpVersionLongPressTogglesFpsText() {
        ActHelp help = start(ActHelp.class);
        // Each long press flips bShowFpsText: false, then true, then false again.
        help.versionLabel.performLongClick();
        assertTrue((Boolean) PrefStore.get(app, "bShowFpsText", false));
        help.versionLabel.performLongClick();
        assertFalse((Boolean) PrefStore.get(app, "bShowFpsText", false));
    }
}
