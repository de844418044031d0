/*
 * Static helpers for an Android app. They cover binding the process to Wi-Fi or cellular, opening
 * permission and app-detail settings screens, running an activity for a result through a headless
 * fragment, toasts, date and size formatting, status bar, navigation bar and notch queries, view
 * layout and background setup, and file listing and sharing. Shared static state is limited to one
 * toast and one network callback, and each is replaced whenever a new one is created.
 * Brand-specific settings screens fall back to createAppSettingsIntent when their intent cannot be
 * started. Extension matching through getExtension and hasExtension underlies getFileType,
 * isFileType and forEachMatchingFile.
 */
package com.tools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.FileUtil;

/**
 * Being abstract, the class cannot be instantiated; every member is static and is reached through
 * the class name.
 */
public abstract class lgUtil {

    /**
     * Holds the toast currently shown by showToast, or null, so the next call or cancelToast can
     * dismiss it.
     */
    public static Toast toast=null;

    //将进程绑定到指定类型的网络
    public static void bindNetwork(Context context, final NetworkType type) {
        // Unregisters any earlier callback, then requests a network with the chosen transport and
        // internet capability. When one becomes available, the whole process is bound to it; when
        // that bound network is lost, the binding is cleared. Any failure is printed and
        // swallowed.
        try {
            // The application context is used so that the static callback and manager do not keep
            // a passed-in Activity alive.
            final Context myctx=context.getApplicationContext();
            final ConnectivityManager cm = (ConnectivityManager) myctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback!=null) {
                try {
                    // Only one request stays active. An exception here, such as for a callback
                    // that is no longer registered, is ignored so that the new request is still
                    // made.
                    cm.unregisterNetworkCallback(networkCallback);
                }
                catch (Exception ex) {

                }
            }

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // After binding, new sockets and DNS lookups from the whole process go through
                    // this network.
                    cm.bindProcessToNetwork(network);
                    network.toString();
                    Objects.toString(type);
                }

                @Override
                public void onLost(Network network) {
                    // The binding is cleared only if the lost network is the one the process is
                    // bound to, so losing another network leaves the binding in place.
                    if (network.equals(cm.getBoundNetworkForProcess())) {
                        cm.bindProcessToNetwork(null);
                    }
                }
            };

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Any value other than WiFi, including null, requests a cellular transport.
            if (type == NetworkType.WiFi){
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            }else {
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            NetworkRequest request = builder.build();
            // The request stays active until its callback is unregistered, which in this class
            // happens only at the start of the next bindNetwork call.
            cm.requestNetwork(request, networkCallback);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The callback from the latest bindNetwork call, kept so that the next call can unregister it.
     */
    public static ConnectivityManager.NetworkCallback networkCallback=null;
    /**
     * Chooses a settings screen by the lower-cased device brand. Two brand names share one
     * permission editor, one brand has its own security screen, two more share a permission
     * manager, and all others get the app details page. A null context does nothing.
     */
    public static void openBrandPermissionSettings(Context context) {
        if(context == null) return ;

        String model=Build.MODEL;
        String sdk=Build.VERSION.RELEASE;

        String brand = Build.BRAND;
        if(TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")){
            openMiuiPermissionEditor(context);
        }else if(TextUtils.equals(brand.toLowerCase(), "meizu")){
            openMeizuSecurity(context);
        }else if(TextUtils.equals(brand.toLowerCase(), "huawei")|| TextUtils.equals(brand.toLowerCase(), "honor")){
            openHuaweiPermissionManager(context);
        }else {
            // createAppSettingsIntent adds NEW_TASK, so this also works from a non-Activity
            // context.
            context.startActivity(lgUtil.createAppSettingsIntent(context));
        }
    }
    /**
     * Tries two activity class names for the permission editor in turn, because startActivity
     * throws when a component is absent. If both fail, it opens the app details page instead. A
     * null context does nothing.
     */
    public static void openMiuiPermissionEditor(Context context) {
        if (context != null) {
            try {
                Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                miuiIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                miuiIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(miuiIntent);
            } catch (Exception ignored) {
                try {
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    miuiIntent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    miuiIntent.putExtra("extra_pkgname", context.getPackageName());
                    context.startActivity(miuiIntent);
                } catch (Exception e) {
                    context.startActivity(createAppSettingsIntent(context));
                }
            }
        }
    }
    /**
     * Opens this app's system details page. Unlike createAppSettingsIntent, it requires an
     * Activity, adds no NEW_TASK flag, and keeps the settings screen out of recents.
     */
    public static void openAppDetailsSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
    /**
     * Opens a brand security screen through an implicit action, passing this package name. If no
     * activity handles the action, the exception is printed and the app details page opens
     * instead.
     */
    public static void openMeizuSecurity(Context context) {
        if(context == null) return;
        try{
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }
    /**
     * Opens a fixed system manager component in a new task. Any failure falls back to the app
     * details page.
     */
    public static void openHuaweiPermissionManager(Context context) {
        if(context == null) return;

        try{
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //华为权限管理
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));

            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }
    /**
     * Invisible fragment, attached to an Activity under a fixed tag, that starts an activity for a
     * result and forwards the outcome to a ResultCallback, so the host Activity needs no
     * onActivityResult code. It removes itself after handling its own request code.
     */
    public static class lxFragment extends Fragment{
        /**
         * Only results that carry this code are handled; other codes are passed to super and then
         * ignored.
         */
        private static final int InnerRequestCode=100;
        /**
         * Set by launch. Each activity holds at most one fragment under the tag, so a second
         * launch before the first result replaces this callback.
         */
        public ResultCallback callback=null;
        /**
         * Returns the fragment stored under the tag, or adds a new one. executePendingTransactions
         * makes the add take effect at once, so startActivityForResult can be called on an
         * attached fragment right away. Returns null for a null activity.
         */
        public static lxFragment getOrAddFragment(Activity act){
            if (act==null)return null;
            FragmentManager fm= act.getFragmentManager();
            String tag = "ActivityResultPermissionUtilsResult";
            lxFragment frag=((lxFragment)(fm.findFragmentByTag(tag)));
            if (frag==null){
                frag=new lxFragment();
                fm.beginTransaction().add(frag,tag).commit();
                fm.executePendingTransactions();
            }
            return frag;
        }
        /**
         * Returns the fragment used, or null when act is null; in that case nothing is launched
         * and cb is never called.
         */
        public static lxFragment launchForResult(Activity act, Intent intent, ResultCallback cb){
            lxFragment fg=getOrAddFragment(act);
            if (fg!=null){
                fg.launch(intent,cb);
            }
            return fg;
        }
        /**
         * Detaches only while the host exists and is not finishing. commitAllowingStateLoss lets
         * the removal go through even if the host has already saved its state when the result
         * arrives.
         */
        public final void removeSelf(){
            if (getActivity()!=null && !getActivity().isFinishing()){
                FragmentManager fm=getActivity().getFragmentManager();
                if (fm!=null){
                    fm.beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }
        public void launch(Intent intent, ResultCallback cb){
            callback=cb;
            startActivityForResult(intent,InnerRequestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // RESULT_OK passes the returned data, which may be null, to onResult. Every other
            // result code, including RESULT_CANCELED, calls onCancel. Either way the fragment then
            // removes itself, so a later launch adds a fresh one.
            if (requestCode==InnerRequestCode){
                if (resultCode==Activity.RESULT_OK){
                    if (callback!=null)callback.onResult(data);
                }else {
                    if (callback!=null) callback.onCancel();
                }
                removeSelf();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps the text after the last dot, ignoring case, to a FileType. For example, "IMG.JPG" gives
     * PIC, "clip.ts" gives MOV and "a.tmp" gives TMP. Null, empty or unrecognized names give Nil.
     */
    public static FileType getFileType(String file) {
        FileType type=FileType.Nil;
        if (file == null || file.equals(""))return type;
        if (hasExtension(file,"jpg","jpeg","png","pic")) {
            type=FileType.PIC;
        }else if (hasExtension(file,"mov","mp4","avi","ts")) {
            type=FileType.MOV;
        }else if (hasExtension(file,"tmp")) {
            type=FileType.TMP;
        }

        return type;
    }

    //写入系统设置
    public static int canWriteSettings(Context context){
        // Settings.System.canWrite exists from API 23 on; the result is reported as 1 for allowed
        // and 0 otherwise.
        if (Settings.System.canWrite(context))
            return 1;
        else {
            return 0;
        }
    }
    /*
    检查是否拥有写入系统设置权限，
    如果没有权限，则用intent跳转ACTION_MANAGE_WRITE_SETTINGS请求页，
    有则直接回调onResult(null)
     */
    public static void launchForResult(Activity act, ResultCallback cb){
        // A null cb is accepted in both branches, because lxFragment checks the stored callback
        // for null before each use.
        if (!Settings.System.canWrite(act)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + act.getPackageName()));
            lxFragment.launchForResult(act,intent,cb);
        }else {
            if (cb!=null)cb.onResult(null);
        }
    }

    /**
     * 创建跳转app详情设置页面的Intent
     */
    public static Intent createAppSettingsIntent(Context context) {
        // A null context yields an empty Intent with no action or data.
        Intent intent = new Intent();
        if(context == null) return intent;

        // NEW_TASK allows the intent to be started from an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
    /**
     * Shows at most the first 100 bytes. count is first clipped to bytes.length, and the header
     * gives shown/total and the mode. For example, {1, -1, 16} with asHex gives "[3/3] HEX->{ 01
     * ff 10 }", because %x prints a negative byte unsigned. In decimal mode the values stay signed
     * and are left-padded to width 3.
     */
    public static String hexDump(String prefix, boolean asHex, byte[] bytes, int count){
        if (bytes==null || count<=0)return "";
        count= Math.min(bytes.length, count);
        int maxsize=100;
        int showcount= Math.min(maxsize,count);
        String result="["+showcount+"/"+count+"] "+(asHex?"HEX":"DEC")+"->{ ";
        for(int i=0; i<showcount; i++) {
            if (asHex)result += String.format(Locale.ENGLISH,"%02x ", bytes[i]);
            else result += String.format(Locale.ENGLISH,"%-3d ", bytes[i]);
        }
        if (showcount<count){
            // When more than 100 bytes are counted, a note with the number of hidden bytes is
            // appended; 150 bytes shows 100 and reports 50.
            result+=" ...(还有"+(count-showcount)+"个字节没显示) ";
        }

        return result+"}";
    }
    /**
     * Releases the shared static toast.
     */
    public static void release(){
        cancelToast();
    }
    public static void cancelToast(){
        if (toast!=null){
            toast.cancel();
            toast=null;
        }
    }
    /**
     * Cancels the previous toast first, so rapid calls replace each other instead of queueing. A
     * null context or null or empty text is ignored.
     */
    public static void showToast(Context context, String word){
        if (context==null || word==null || word.equals(""))return;

        if (toast!=null) {
            toast.cancel();
            toast=null;
        }
        toast = Toast.makeText(context, word, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Shared pattern with millisecond precision. SimpleDateFormat is not thread-safe, so
     * concurrent use of this one instance needs outside synchronization.
     */
    public static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Builds a new formatter on each call instead of using dateFormat, and formats in the default
     * time zone. A null or empty fmt falls back to second precision, and an invalid pattern
     * returns null instead of throwing.
     */
    public static String formatDate(String fmt, long time){
        Date mydate=new Date(time);
        String str= null;
        try {
            if (TextUtils.isEmpty(fmt)) {
                fmt = "yyyy-MM-dd HH:mm:ss";
            }
            str = (new SimpleDateFormat(fmt, Locale.ENGLISH)).format(mydate);
        }catch (Exception e){

        }
        return str;
    }

    /**
     * 文件大小 转 友好字符串。
     */
    public static String formatSizeCompact(long size) {
        // The unit index is floor(log base 1024 of size), and the value is printed with grouping
        // and at most one decimal. For example, 1536 gives index 1, and 1536/1024 = 1.5 gives "1.5
        // Kb", while 1023 gives index 0 and "1,023 b". Non-positive sizes give "0", and sizes of
        // 1024^5 or more give "?".
        if(size <=0)
            return "0";

        String[] units = new String[] { "b", "Kb", "Mb", "Gb", "Tb"};
        int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
        if(digitGroups < 0 || digitGroups >4){
            return "?";
        }

        DecimalFormat format =   new DecimalFormat("#,##0.#");
        return format.format(size/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * True unless Build.HARDWARE equals the given string, ignoring case.
     */
    public static boolean isNotQualcomm(){
        return !"qcom".equalsIgnoreCase(Build.HARDWARE);
    }
    /**
     * Uses the same arithmetic as formatSizeCompact with upper-case units. For example, 5,242,880
     * gives index 2, and 5,242,880/1,048,576 = 5 gives "5 MB".
     */
    public static String formatFileSize(long size) {
        if(size <=0)
            return "0";

        String[] units = new String[] { "B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
        if(digitGroups < 0 || digitGroups >4){
            return "?";
        }

        DecimalFormat format =   new DecimalFormat("#,##0.#");
        return format.format(size/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Tries three sources in order and moves on whenever the result is zero or less: the framework
     * dimen resource, the internal R class read by reflection, and a 20dp estimate. The last step
     * always yields a value.
     */
    public static float getStatusBarHeight(Context context) {
        float sb = getStatusBarHeightRes(context);
        if (sb <= 0.0f) {
            sb = getStatusBarHeightReflect(context);
        }
        if (sb <= 0.0f) {
            sb = getDefaultStatusBarHeight(context);
        }
        return sb;
    }

    //通过资源ID获取状态栏高度
    public static int getStatusBarHeightRes(Context context) {
        int statusBarHeight = 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which the check below relies
        // on.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    //通过反射获取状态栏高度
    public static int getStatusBarHeightReflect(Context context){
        int statusBarHeight = 0;
        try {
            // Reads the resource id from the framework's internal R$dimen class. A missing class,
            // a missing field or blocked access is printed and leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            Resources resources = context.getResources();
            statusBarHeight = resources.getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    //默认状态栏高度为20dp
    public static float getDefaultStatusBarHeight(Context context){
        // Converts 20dp to pixels and rounds up. For example, a density of 1.33 gives 26.6, which
        // becomes 27.
        float statusHeight = 20 * context.getResources().getDisplayMetrics().density;
        statusHeight = (float) Math.ceil(statusHeight);
        return statusHeight;
    }

    //通过各品牌的全局设置项判断虚拟导航栏是否隐藏
    public static boolean isNavigationBarHidden(Context context){
        // Reads a brand-specific global integer setting. A missing setting counts as 0, meaning
        // shown, and any non-zero value means hidden.
        String key=getNavigationBarKey();

        return Settings.Global.getInt(context.getContentResolver(), key, 0) != 0;
    }
    public static String getNavigationBarKey()
    {
        // An empty or unmatched brand falls back to the same key as the first brand, and two
        // brands share one gesture key.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) return "navigationbar_is_min";
        else if (brand.equalsIgnoreCase("HUAWEI")) return "navigationbar_is_min";
        else if (brand.equalsIgnoreCase("XIAOMI")) return "force_fsg_nav_bar";
        else if (brand.equalsIgnoreCase("VIVO"))   return "navigation_gesture_on";
        else if (brand.equalsIgnoreCase("OPPO"))   return "navigation_gesture_on";
        else return "navigationbar_is_min";
    }
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when the bar is reported hidden; otherwise returns the framework
        // navigation_bar_height dimension in pixels.
        if (isNavigationBarHidden(context))return 0;

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
    public static boolean isMainThread(){
        return (Looper.getMainLooper()==Looper.myLooper());
    }
    public static boolean isXiaomi(){
        // Compares Build.MANUFACTURER exactly and case-sensitively, unlike the brand checks above,
        // which ignore case.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }
    public static boolean isTablet(Context mContext){
        // The masked size constants rise with screen size, so both large and xlarge layouts count
        // as tablet.
        int screenSize=mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize>=Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Only on a manufacturer match from isXiaomi, it calls the hidden
     * SystemProperties.getInt(String, int) by reflection with a default of 0. On other devices, or
     * on any reflection error, it returns 0.
     */
    public static int getSystemPropertyInt(String key, Context context) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);
                // getInt is static, so the object passed as the receiver is ignored by invoke.
                result = (Integer) get.invoke(SystemProperties, valueArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static void setNavigationBarColor2(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    // 判断华为设备是否刘海屏
    public static boolean hasHuaweiNotch(Context context) {
        // Calls a vendor class's static hasNotchInScreen by reflection. Any Throwable, including a
        // missing class, means false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod(("hasNotchInScreen"));
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }
    public static boolean hasOppoNotch(Context context) {
        // Checks for a vendor-defined system feature flag through PackageManager.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    public static boolean hasFtFeatureNotch(Context context) {
        // Asks a reflectively loaded FtFeature class whether the feature given by the int argument
        // is supported. Any Throwable yields false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(HwNotchSizeUtil, 0x00000020) ? true : false;
        } catch (Throwable e) {
        }
        return ret;
    }
    /**
     * Returns null below API 28, before the decor view is attached (when getRootWindowInsets is
     * null), and when the display has no cutout.
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        View windowDecorView = activity.getWindow().getDecorView();
        if (windowDecorView == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = windowDecorView.getRootWindowInsets();
            if (insets == null) return null;
            return insets.getDisplayCutout();
        }
        return null;
    }
    // 判断是否刘海屏
    public static boolean hasNotch(Activity act){

        // Returns true at the first of five checks that reports a notch: a system property equal
        // to 1, three vendor hooks, and then the platform DisplayCutout. Only the last check
        // depends on the window already being attached.
        if(getSystemPropertyInt("ro.miui.notch", act) == 1){
            return true;
        }
        if(hasHuaweiNotch(act)){
            return true;
        }
        if(hasOppoNotch(act)){
            return true;
        }
        if(hasFtFeatureNotch(act)){
            return true;
        }
        if (getDisplayCutout(act) != null){
            return true;
        }
        return false;
    }

    /**
     * Clears stored cache, history, form data and SSL decisions, and starts loading url. It then
     * installs the client and enables JavaScript, automatic images, file access and a UTF-8
     * default encoding. LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and goes
     * to the network only when none is cached.
     */
    public static void setupWebView(WebView view, String url, WebViewClient client) {
        if (view == null) return;

        view.clearCache(true);
        view.clearHistory();
        view.clearFormData();
        view.clearSslPreferences();
        view.loadUrl(url);
        view.setWebViewClient(client);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setDefaultTextEncodingName("utf-8");
    }
    /**
     * Sets the size and left/top margins only when the params support margins. A view with no
     * params gets new FrameLayout params, which do support them; other non-margin params leave the
     * view unchanged. Right and bottom margins are reset to 0, and floats are truncated, so 10.9
     * becomes 10.
     */
    public static void setViewBounds(float left, float top, float width, float height, View viewChild) {
        if (viewChild == null) return;

        ViewGroup.LayoutParams lp = viewChild.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams((int)width,(int)height);
        }
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            lp.toString();
            viewChild.toString();
            return;
        }

        ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)lp;
        mlp.width = (int) width;
        mlp.height = (int) height;
        mlp.setMargins((int) left, (int) top, 0,  0);
        viewChild.setLayoutParams(lp);
    }

    /**
     * Like setViewBounds, but only width and height change, so existing margins are kept.
     */
    public static void setViewSize(float width, float height, View viewChild) {
        if (viewChild == null) return;

        ViewGroup.LayoutParams lp = viewChild.getLayoutParams();

        if (lp == null) {
            lp = new FrameLayout.LayoutParams((int)width,(int)height);
            viewChild.toString();
        }
        //只有带margin信息的LayoutParams才赋值
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            lp.toString();
            viewChild.toString();
            return;
        }
        ViewGroup.MarginLayoutParams mlp= (ViewGroup.MarginLayoutParams) lp;

        mlp.width = (int) width;
        mlp.height = (int) height;
        viewChild.setLayoutParams(lp);
    }

    //按下与常态使用不同的文字颜色
    public static void setTextColorState(Context context, TextView view, int normalColor, int pressedColor) {
        // ColorStateList takes the first state set that matches, so pressed-and-enabled must come
        // before enabled alone. The empty set at the end is the catch-all that colors disabled
        // views normally.
        if (context == null || view == null) return;

        int[] colors = {pressedColor, normalColor, normalColor};
        int[][] states = {{android.R.attr.state_pressed, android.R.attr.state_enabled}, {android.R.attr.state_enabled},
                new int[0]};
        view.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Replaces the params with AbsListView params, as used by items of a ListView or GridView.
     * Sizes are truncated to int.
     */
    public static void setAbsLayoutSize(float width, float height, View viewChild) {
        if (viewChild == null) return;

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) width, (int) height);
        viewChild.setLayoutParams(lp);
    }
    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance of cls already in the task is reused. Activities
     * above it are finished, and the intent goes to its onNewIntent instead of recreating it.
     */
    public static void startActivity(Context context, Class cls, Bundle bundle) {
        if (cls == null || context == null) return;

        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
    /**
     * NEW_TASK lets this start from a non-Activity context, such as the application or a service.
     */
    public static void startActivityNewTask(Context context, Class cls, Bundle bundle) {
        if (cls == null || context == null) return;

        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
    //按下与常态使用不同的背景图，资源ID小于0时不设图
    public static void setPressBackground(Context context, View view, int normalResId, int pressedResId) {
        // A resource ID of 0 aborts because 0 is never a valid resource, while a negative ID
        // leaves that state with a null drawable. States are matched in the order they are added,
        // so pressed-and-enabled is added first.
        if (context == null || view == null || normalResId == 0 || pressedResId == 0) return;

        StateListDrawable selector = new StateListDrawable();
        Drawable normal = normalResId < 0 ? null : context.getResources().getDrawable(normalResId);
        Drawable pressed = pressedResId >= 0 ? context.getResources().getDrawable(pressedResId) : null;
        selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        selector.addState(new int[]{android.R.attr.state_enabled}, normal);
        selector.addState(new int[0], normal);
        view.setBackground(selector);
    }
    public static void startForResult(Activity activity, Class cls, Bundle bundle, int requestCode) {
        startActivityForResult(activity, cls, bundle, requestCode);
    }
    /**
     * Uses the same flags as startActivity. The result returns to the activity's onActivityResult
     * with requestCode.
     */
    public static void startActivityForResult(Activity activity, Class cls, Bundle bundle, int requestCode) {
        if (cls == null || activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Always replaces the params with new FrameLayout params, discarding any existing ones, so it
     * suits children of a FrameLayout.
     */
    public static void setViewMargins(float left, float top, float width, float height, View viewChild) {
        if (viewChild == null) return;

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)width,(int)height);
        params.setMargins((int)left,(int)top,0,0);

        viewChild.setLayoutParams(params);
    }
    /**
     * Doubles are narrowed to float here and then truncated to int in setViewMargins.
     */
    public static void setViewFrame(double left, double top, double width, double height, View viewChild) {
        setViewMargins((float) left, (float) top, (float) width, (float) height, viewChild);
    }
    public static float getTextWidth(TextView tv){
        return measureTextWidth(tv);
    }
    /**
     * Gives the pixel width of the whole text drawn with the view's paint as a single run. It
     * ignores padding, compound drawables and wrapping, and returns 0 for a null view.
     */
    public static float measureTextWidth(TextView tv){
        if (tv==null)return 0.0f;
        return tv.getPaint().measureText(tv.getText().toString());
    }
    //以JPEG格式保存bitmap，已存在的文件先删除
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Writes JPEG at quality 100, and JPEG has no alpha channel. Parent folders are not
        // created, so a missing folder makes the stream constructor throw, which is printed and
        // ignored.
        if (bitmap == null || path == null) return;

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * radius and borderWidth are in pixels, and the stroke is drawn around a rectangle with the
     * rounded corners.
     */
    public static void setRoundedBackground(int color,int borderWidth,int borderColor,float radius,View viewChild) {

        if (viewChild == null) return;

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(color);
        gd.setCornerRadius(radius);
        gd.setStroke(borderWidth, borderColor);

        viewChild.setBackground(gd);
    }
    public static void setRoundBorder(int color,int borderWidth,int borderColor,float radius,View viewChild) {
        setRoundedBackground(color, borderWidth, borderColor, radius, viewChild);
    }
    /**
     * radii holds eight values, as x/y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners.
     */
    public static void setRoundedBackgroundRadii(int color,int borderWidth,int borderColor,float[] radii,View viewChild) {

        if (viewChild == null) return;

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(color);
        gd.setCornerRadii(radii);
        gd.setStroke(borderWidth, borderColor);

        viewChild.setBackground(gd);
    }
    /**
     * 打开浏览器
     * @param address 链接地址
     */
    public static void openBrowser(Context context, String address) {
        isMainThread();
        Uri uri = Uri.parse(address);
        // startActivity throws ActivityNotFoundException if no installed app handles this uri.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        uri.toString();
    }
    /**
     * Receives each file that forEachMatchingFile matches.
     */
    public static interface FileCallback {
        public void onFile(File f);
    }
    /**
     * Returns how many files directly inside dir have a matching extension, calling cb for each
     * one. Negative codes signal a failure: -1 for an empty dir, -2 when FileUtil.ensureDir
     * returns false, -3 when dir is not a directory, and -4 when listing fails. Subfolders are not
     * searched, and with no extensions given the result is 0.
     */
    public static int forEachMatchingFile(String dir, FileCallback cb, String... extensions){
        if (TextUtils.isEmpty(dir)) return -1;

        if(!FileUtil.ensureDir(dir)) {
            return -2;
        }
        File path = new File(dir);
        if(!path.isDirectory()) {
            return -3;
        }

        int count=0;
        File[] files = path.listFiles();
        if(files == null ){
            return -4;
        }else{
            for(File f : files) {
                if (hasExtension(f.getName(),extensions)) {
                    count++;
                    if (cb!=null)cb.onFile(f);
                }
            }
        }

        return count;
    }
    /**
     * Turns each path into a content URI under the authority package + ".fileprovider".
     * getUriForFile throws IllegalArgumentException for paths outside that provider's roots. One
     * URI is sent with ACTION_SEND and several with ACTION_SEND_MULTIPLE, and both grant the
     * receiver read and write. Returns -1 for null input, -2 when no URI was made, and 0
     * otherwise.
     */
    public static int shareImages(final Activity act, List<String> files,String title, int max){
        if (act==null || files==null ) return -1;

        Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String fname : files) {
            Uri u = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", new File(fname));
            if (u ==null) continue;
            imageUris.add(u);

            u.toString();
        }
        if (imageUris.size()==0) return -2;

        if (imageUris.size()==1){
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            act.startActivity(Intent.createChooser(intent, title));
        }else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            act.startActivity(Intent.createChooser(intent, title));
        }
        return 0;
    }
    public static int shareVideo(Context ctx, String mov,String title){
        if (ctx==null || mov==null) {
            return -1;
        }

        Uri imageUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(mov));
        if (imageUri==null) return -2;

        imageUri.toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        ctx.startActivity(Intent.createChooser(intent,title));
        return 0;
    }

    //先在mipmap中查找资源，找不到再查drawable
    public static int getImageResourceId(Context context, String name) {
        // A result of 0 means the name was found in neither mipmap nor drawable.
        if (TextUtils.isEmpty(name)) return 0;

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "mipmap", packageName);
        if (resId == 0) {
            return context.getResources().getIdentifier(name, "drawable", packageName);
        }
        return resId;
    }

    public static boolean isFileType(String name,String... exts){
        return hasExtension(name, exts);
    }
    /**
     * Compares the text after the last dot, ignoring case. A name with no dot counts as its own
     * extension, so "jpg" matches "jpg". A null or empty name, or no extensions given, yields
     * false.
     */
    public static boolean hasExtension(String name,String... exts){
        String str=getExtension(name);
        if (str==null || str.equals("")||exts==null || exts.length==0) return false;
        for (String e : exts) {
            if (str.equalsIgnoreCase(e)){
                return true;
            }
        }
        return false;
    }
    public static String getExtension(String str) {
        // split drops trailing empty parts, so "a.b.png" gives "png", "file." gives "file", and
        // "." gives an empty array and therefore null.
        String [] sp=(str!=null &&!str.equals(""))?str.split("\\."):null;
        if (sp!=null && sp.length>0){
            return sp[sp.length-1];
        }else {
            return null;
        }
    }
}
