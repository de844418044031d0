/*
 * Builds the main launch screen: a row of banner images scrolling sideways behind an overlay of
 * buttons, a Wi-Fi name badge and a privacy link, all placed once the base class reports its
 * layout. The start button and the Wi-Fi badge only proceed after a privacy consent stored under
 * "PrivacyKey". A WifiPollThread, started in onCreate and paused and unpaused with the activity,
 * wakes every 10 ms. It rechecks the write-settings state about once a second and moves the banner
 * slides every 40 ms on the UI thread. onLayoutReady must create the views before onLayoutChanged
 * and onResumed size and move them, and onLayoutChanged gives each slide the width and offset the
 * poll thread animates.
 */
package com.aldeza.fldpublic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.aldeza.fldpublic.myview.lxImg;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityUtil;
import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.Log;
import unnamed.NetworkManager;
import unnamed.PrefStore;
import unnamed.StatsReporter;
import unnamed.ViewFactory;

public class ActMain extends ActBasic implements View.OnClickListener {
    /**
     * When true, onCreate starts copyThread, which waits for storage permission and then replaces
     * the listed asset files in the app files directory.
     */
    public static boolean enableFileCopy=false;
    /**
     * When false, isPrivacyAccepted always returns true and privacyView is hidden, which also
     * makes checkPrivacy pass every time.
     */
    public static boolean showPrivacy=true;
    /**
     * Controls both the help image and the poll thread's once-a-second write-settings check; when
     * false the help image stays hidden and that check is skipped.
     */
    public static boolean wifiCheckEnabled=false;
    /**
     * Loop flag shared with copyThread. onDestroy clears it so the permission wait ends without
     * copying.
     */
    public boolean running=true;
    public Thread copyThread=null;
    /**
     * Its mode and frame listeners are cleared on every resume and pause of this screen.
     */
    public final DeviceManager controller=DeviceManager.getInstance();

    public ViewGroup bgContainer=null;
    public ViewGroup mainContainer=null;
    public TextView privacyView=null;
    public TextView settingView=null;
    public TextView startView=null;
    public TextView logView=null;
    public TextView icpView=null;
    public lxImg helpImage=null;
    /**
     * Set in onLayoutChanged and reused there to place the help image and the registration text
     * beside and above the status frame.
     */
    public float statusWidth=0,statusHeight=0;
    public FrameLayout statusFrame=null;
    public TextView wifiStatusView=null;
    /**
     * Each entry becomes one SlideItem in onLayoutReady, and this order fixes the slides' first
     * left-to-right order.
     */
    public int[] bannerImages={
            R.drawable.mainview_bg0,R.drawable.mainview_bg1,R.drawable.mainview_bg2,R.drawable.mainview_bg3,
    };
    /**
     * Holds SlideItem objects. onLayoutReady fills it, onLayoutChanged sizes its entries and the
     * runnable posted by the poll thread moves them.
     */
    public final List slides=new ArrayList();
    /**
     * A value stored under "PrivacyKey" counts only if it is a Boolean true, so a missing key
     * (default false) or a value of another type means not accepted.
     */
    public static boolean isPrivacyAccepted(Context context){
        if(!showPrivacy){
            return true;
        }
        Object saved=PrefStore.get(context,"PrivacyKey",false);
        return (saved instanceof Boolean)&&(boolean)saved;
    }
    /**
     * One banner image and its current horizontal position. offsetX, itemWidth and itemHeight stay
     * zero until onLayoutChanged fills them.
     */
    public class SlideItem{
        public ImageView imageView;
        public int imageRes=0;
        public int index=-1;
        public int offsetX=0,itemWidth=0,itemHeight=0;
        public SlideItem(ImageView imageView, int imageRes,int index) {
            this.imageView = imageView;
            setImage(imageRes);
            this.index=index;
        }

        /**
         * Keeps the resource id even when there is no view, and sets the image only on a non-null
         * view.
         */
        public void setImage(int imageRes) {
            this.imageRes = imageRes;
            if(null!=this.imageView){
                this.imageView.setImageResource(imageRes);
            }
        }
    }

    /**
     * Registered only between onResume and onPause. It shows the reported SSID text in the status
     * badge and ignores the boolean.
     */
    public final NetworkManager.OnWifiChangedListener wifiListener =new NetworkManager.OnWifiChangedListener(){
        @Override
        public void onWifiChanged(boolean b, String wifissid){
            wifiStatusView.setText(wifissid);
        }
    };

    /**
     * Returns true at once when privacyView is hidden or consent is already stored. Otherwise it
     * shows the consent prompt and returns false so the caller stops. privacyView must exist, so
     * this needs onLayoutReady to have run. With isStartBt true, agreeing carries the start tap on
     * into the control screen.
     */
    public final boolean checkPrivacy(boolean isStartBt){
        if(privacyView.getVisibility()!=View.VISIBLE){
            return true;
        }
        Object saved=PrefStore.get(ActMain.this,"PrivacyKey",false);
        boolean privacyIsGranted=false;
        if(saved instanceof Boolean){
            privacyIsGranted=(boolean)saved;
        }
        if(privacyIsGranted){
            return true;
        }
        getPromitView().show(getString(R.string.promitview_title),
                null,
                getString(R.string.privacyDisagree),
                getString(R.string.privacyAgree),0,new com.aldeza.fldpublic.myview.PromptListener(){

                    @Override
                    public void onButtonClick(lxPromitView pmv, com.aldeza.fldpublic.myview.PromptButton buttonid) {
                        // Both buttons close the prompt. Disagreeing writes nothing, so the next
                        // gated tap shows the prompt again.
                        pmv.dismiss();
                        if(buttonid== com.aldeza.fldpublic.myview.PromptButton.Ok){
                            PrefStore.put(ActMain.this,"PrivacyKey",true);
                            if(isStartBt){
                                openControlActivity();
                            }
                        }
                    }

                    @Override
                    public void onContentView(lxPromitView pmv, TextView txtview) {
                        txtview.setGravity(Gravity.START |Gravity.CENTER_VERTICAL);
                        // Replaces the prompt body with the formatted privacy text and its two
                        // tappable links.
                        applyPrivacyLinks(txtview);
                    }
                });
        return false;
    }
    /**
     * Calling stopPolling first means at most one poll thread exists, so the null check that
     * follows always creates a fresh thread.
     */
    private void startPolling(){
        stopPolling();
        if(null==this.pollThread){
            this.pollThread=new WifiPollThread();
            this.pollThread.start();
        }
    }
    /**
     * Interrupting makes the thread's sleep throw, which breaks its loop at once instead of
     * waiting for the next check of the flag.
     */
    private void stopPolling(){
        if(null!=this.pollThread){
            this.pollThread.running=false;
            this.pollThread.interrupt();
            this.pollThread=null;
        }
    }
    public float spareSize=0;
    /**
     * Set by onLayoutChanged; while any of them is still zero, onResumed skips moving privacyView.
     */
    public float screenWidth=0,screenHeight=0,unitSize=0;
    public PopupWindow confirmPopup=null;
    public WifiPollThread pollThread=null;

    /**
     * Joins the title, tip and link strings with newlines, colours the title white and the link
     * line red, and makes the link line tappable. Spans are placed by indexOf, so each part is
     * found at its first occurrence. Example: "A", "B" and "C" give "A\nB\nC", with the title span
     * from 0 to 1 and the link span from 4 to 5.
     */
    public final void applyConnectTip(TextView textView){
        String title=getString(R.string.connect_noimg_txt);
        String fullText=getString(R.string.connect_noimg_itp0);
        String linkText=getString(R.string.connect_noimg_itp1);
        fullText=String.format(Locale.ENGLISH,"%s\n%s\n%s",title,fullText,linkText);
        int titleStart=fullText.indexOf(title);
        int titleEnd=titleStart+title.length();
		
        int linkStart=fullText.indexOf(linkText);
        int linkEnd=linkStart+linkText.length();
        SpannableStringBuilder spannableString=new SpannableStringBuilder();
        spannableString.append(fullText);
		String.format(Locale.ENGLISH,"onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d",titleStart,titleEnd,linkStart,linkEnd);

        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                // Launches the library's result flow; both callbacks are empty, so the popup is
                // left as it is afterwards.
                lgUtil.launchForResult(ActMain.this, new com.tools.ResultCallback(){
                    @Override
                    public void onResult(Intent data) {

                    }

                    @Override
                    public void onCancel() {
                       
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },linkStart,linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE),titleStart,titleEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF3333),linkStart,linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // A transparent highlight avoids a coloured box on tap. LinkMovementMethod is needed for
        // the ClickableSpan to receive clicks at all.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * The privacyContent resource is a format string whose two %s slots get the policy and terms
     * texts, and each text is then found by indexOf. If either text is missing from the result,
     * indexOf gives -1 and setSpan throws.
     */
    public final void applyPrivacyLinks(TextView textView){
        String policyText=getString(R.string.privacyPolicyTxt);
        String termsText=getString(R.string.privacyTermsServicesTxt);
		String fullText= String.format(Locale.ENGLISH,getString(R.string.privacyContent),policyText,termsText);
        int policyStart=fullText.indexOf(policyText);
        int policyEnd=policyStart+policyText.length();

        int termsStart=fullText.indexOf(termsText);
        int termsEnd=termsStart+termsText.length();
        SpannableStringBuilder spannableString=new SpannableStringBuilder();
        spannableString.append(fullText);
		Log.debug("ActMain","onSetPrivacyTipView: pyst:%d, pyen:%d",policyStart,policyEnd);

        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                // The policy link opens the privacy screen with isTerms false, and the terms link
                // below opens it with true.
                openPrivacyActivity(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },policyStart,policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                openPrivacyActivity(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },termsStart,termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF63C8E6),policyStart,policyEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF63C8E6),termsStart,termsEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Uses request code 202. When that screen returns RESULT_OK, onActivityResult dismisses the
     * prompt view but does not store consent.
     */
    public final void openPrivacyActivity(boolean isTerms){
        Bundle bundle=new Bundle();
        bundle.putBoolean("eIsTemsKey",isTerms);
        lgUtil.startActivityForResult(this,ActPrivacy.class,bundle, 202);
    }
    public final void openControlActivity(){
        lgUtil.startActivity(this, ActCtrlN.class,null);
    }
    /**
     * Must run on the UI thread, which is why the poll thread posts it. The help image shows only
     * when canWriteSettings returns 0. Any other value hides it and closes the connect-tip popup
     * if it is open.
     */
    public final void updateHelpVisibility(){
        int result=lgUtil.canWriteSettings(ActMain.this);
        this.helpImage.setVisibility((0==result?View.VISIBLE:View.GONE));
        if(0!=result){
            if(null!=confirmPopup&&confirmPopup.isShowing()){
                confirmPopup.dismiss();
            }
        }
    }
    public final void openWifiSettings(){
        // System Wi-Fi settings open only when the permission request returns 1; any other result
        // does nothing here.
        int permResult=requestLocationPermission(true);
        if(1==permResult){
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
    @SuppressLint("InflateParams")
    public final void showConfirmWindow(){
        if(null==this.mainContainer){
            return;
        }
        Resources resource=getResources();
        DisplayMetrics dm= resource.getDisplayMetrics();
        float scrWidth=dm.widthPixels;
        float scrHeight=dm.heightPixels;
        float minv=Math.min(scrWidth,scrHeight)*0.5f;
        float wid=minv*1000/400;
        if(wid>scrWidth*0.8f){
            wid=scrWidth*0.8f;
            minv=wid*0.4f;
        }
        // tBase is a tenth of the popup height: 54 for a 540 popup. That gives a text size of
        // 17.82, side padding of 54 and top and bottom padding of 27.
        float tBase=(minv*0.1f);
        int cf=(int)tBase;
        float tSize;

        FrameLayout rootView= (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        TextView dtv=new TextView(this);
        rootView.addView(dtv);
        dtv.setVerticalScrollBarEnabled(true);
        dtv.setMovementMethod(ScrollingMovementMethod.getInstance());
        dtv.setGravity(Gravity.START |Gravity.CENTER_VERTICAL);
        dtv.setTextColor(Color.WHITE);
        tSize=0.33f*tBase;
        dtv.setTextSize(tSize);
        dtv.setPadding(cf,(cf/2),cf,(cf/2));
        // Lines become a quarter of the normal line height plus tBase extra pixels.
        dtv.setLineSpacing(tBase,0.25f);
        lgUtil.setViewFrame(0,0,wid,minv,dtv);
        lgUtil.setRoundBorder(0xaa000000,2,0xffffffff,minv*0.05f,dtv);
        // If building the spans fails, the popup is still shown, but the text view may be left
        // without the tip text.
        try {
            applyConnectTip(dtv);
        }catch(Exception e){
            e.printStackTrace();
        }
        confirmPopup=new PopupWindow(rootView,(int)wid,(int)minv);
        // The background drawable, together with the focusable and outside-touchable flags, lets a
        // tap outside the popup or the back key dismiss it.
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // center the popup over the screen, anchored below mainContainer
        int xp=(int) ((scrWidth-wid)/2);
        // showAsDropDown places the popup below mainContainer. The offset first goes up a full
        // screen height, then down by half the free height. For 1080 high and 540 tall:
        // yp=-1080+270=-810, and xp=(1920-1350)/2=285.
        int yp=(int) (-scrHeight+(scrHeight-minv)/2.0f);
        confirmPopup.showAsDropDown(mainContainer,xp,yp);
    }
    @Override
    public void onLayoutReady() {
        //get views
        bgContainer=getMainView(0);
        // Index 0 is the banner layer and index 1 the button overlay. Without the overlay, nothing
        // is built.
        mainContainer=getMainView(1);
        //init views.
        if(null==mainContainer){
            return;
        }
        bgContainer.setVisibility(View.VISIBLE);
        bgContainer.setBackgroundColor(Color.BLACK);
        mainContainer.setVisibility(View.VISIBLE);

        // Clearing both the views and the list first means a repeated call rebuilds the slides
        // without duplicates.
        bgContainer.removeAllViews();
        slides.clear();
        for(int i=0;i<bannerImages.length;i++){
            ImageView imageView=new ImageView(this);
            SlideItem item=new SlideItem(imageView,bannerImages[i],i);
            slides.add(item);
            bgContainer.addView(item.imageView);
        }

        statusFrame= ViewFactory.addFrameLayout(this,mainContainer,0);
        // Every control passes this activity as its click listener, which onClick tells apart by
        // identity. The registration text below passes null and is not clickable.
        wifiStatusView=ViewFactory.addTextView(this,statusFrame,null,0xFFffffff,0xFFff6b6b,0,this);

        settingView=ViewFactory.addTextView(this,mainContainer, getString(R.string.act_setting_title),0xFFffffff,0xFFff6b6b,0,this);
        startView=ViewFactory.addTextView(this,mainContainer, getString(R.string.start_btn),0xFFffffff,0xFFff6b6b,0,this);
        logView=ViewFactory.addTextView(this,mainContainer,"LOG",0xFFffffff,0xFFff6b6b,0,this);
        // Created but hidden; onLayoutChanged still sizes it.
        logView.setVisibility(View.GONE);

        privacyView=ViewFactory.addTextView(this,mainContainer, getString(R.string.act_setting_Privacy),0xFF000000,0xFFff6b6b,0,this);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setAntiAlias(true);
        privacyView.setVisibility(showPrivacy?View.VISIBLE:View.GONE);

        icpView=ViewFactory.addTextView(this,mainContainer,"粤ICP备19137822号-2A",0x80ffffff,0x80ffffff,0,null);
        helpImage=lxImg.create(this,mainContainer, com.aldeza.fldpublic.R.drawable.mainhelp_bg_nor, R.drawable.mainhelp_bg_sel,this);
        if(wifiCheckEnabled){
            updateHelpVisibility();
        }else{
            helpImage.setVisibility(View.GONE);
        }
        // Shows the consent prompt when the screen first appears, without going on to the control
        // screen.
        checkPrivacy(false);
    }
    @Override
    public void onResumed() {
        // Resets the texts from resources. Once layout sizes are known, it recentres privacyView
        // by its measured text width, 1.3 units above the bottom.
        this.startView.setText(getString(R.string.start_btn));
        settingView.setText(getString(R.string.act_setting_title));
        privacyView.setText(getString(R.string.act_setting_Privacy));

        if(screenWidth>0&&screenHeight>0&&unitSize>0){
            float tw=lgUtil.getTextWidth(privacyView);
            lgUtil.setViewFrame((screenWidth-tw)/2,screenHeight-unitSize-unitSize*0.3f,tw,unitSize,privacyView);
        }
    }
    //lifecycle
    @Override
    public void onStart() {
        // ActivityUtil.prepare runs before the base class's onStart.
        ActivityUtil.prepare(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Clearing running before interrupting makes copyThread return without copying. The native
        // teardown pairs with nativeCreate in onCreate.
        running=false;
        if(null!=copyThread){
            copyThread.interrupt();
            copyThread=null;
        }
        stopPolling();
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    /**
     * Runs a 10 ms loop. Pausing skips all work but keeps the thread sleeping and alive until
     * stopPolling.
     */
    public class WifiPollThread extends Thread{
        /**
         * Volatile because the UI thread writes running and paused while this thread reads them.
         */
        public volatile boolean running=true;
        public volatile boolean paused=false;
        public long lastWifiCheck=0;
        public long lastFrameTime=0;
        /**
         * Starts at -1 so the first check always counts as a change and refreshes the help image.
         */
        public int lastWriteSettingsState=-1;
        @Override
        public void run() {
            while(running){
                try{
                    // An interrupt from stopPolling lands here and ends the loop.
                    Thread.sleep(10);
                }catch (Exception e){
                    break;
                }
                long currentTime=System.currentTimeMillis();
                if(this.paused){
                    continue;
                }
                if((currentTime-lastWifiCheck)>1000){
                    lastWifiCheck=currentTime;
                    if(wifiCheckEnabled){
                        int writeSettingsState=lgUtil.canWriteSettings(ActMain.this);
                        if(this.lastWriteSettingsState!=writeSettingsState){
                            this.lastWriteSettingsState=writeSettingsState;
                            // Binds the process to Wi-Fi each time the state changes to 1.
                            if(1==writeSettingsState){
                                lgUtil.bindNetwork(ActMain.this, com.tools.NetworkType.WiFi);
                            }
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    updateHelpVisibility();
                                }
                            });
                        }
                    }
                }
                // About 25 posts a second, each moving every slide 5 px left, for roughly 125 px
                // per second.
                if((currentTime-lastFrameTime)>40){
                    lastFrameTime=currentTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shifts every slide left by 5 and tracks the rightmost offset. A
                            // slide fully off the left edge is then placed after the rightmost
                            // one. With four slides 1350 wide at 0, 1350, 2700 and 4050, after 270
                            // ticks the first is at -1350 and the rightmost at 2700, so the first
                            // moves to 4050. Only the last off-screen slide found in one pass is
                            // moved.
                            Iterator iterator=slides.iterator();
                            int maxOffsetX=0;
                            SlideItem lastItem=null;
                            while(iterator.hasNext()){
                                SlideItem item=(SlideItem) iterator.next();
                                item.offsetX=item.offsetX-5;
                                if(maxOffsetX<item.offsetX){
                                    maxOffsetX=item.offsetX;
                                }
                                lgUtil.setViewFrame(item.offsetX,0,item.itemWidth,item.itemHeight,item.imageView);
                                if(item.offsetX<=-item.itemWidth){
                                    lastItem=item;
                                }
                            }
                            if(null!=lastItem){
                                lastItem.offsetX=maxOffsetX+lastItem.itemWidth;
                                lgUtil.setViewFrame(lastItem.offsetX,0,lastItem.itemWidth,lastItem.itemHeight,lastItem.imageView);
                                String.format(Locale.ENGLISH,"移到最后: %d",lastItem.index);
                            }
                        }
                    });
                }

            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native SDK is created before the controller and the poll thread start; onDestroy
        // reverses it.
        UAVSDK.getInstance().nativeCreate();
        StatsReporter.getInstance().attach(this);
        controller.init(this);
        startPolling();

        this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        lgUtil.bindNetwork(ActMain.this, com.tools.NetworkType.WiFi);

        // copyThread polls every 20 ms until getStoragePermState() returns 1. It returns early if
        // running was cleared during the wait.
        if(enableFileCopy){
            copyThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    running=true;
                    while(running){
                        try{
                            Thread.sleep(20);
                        }catch (InterruptedException e){
                            break;
                        }
                        if(ActMain.this.getStoragePermState()==1){
                            break;
                        }
                    }
                    if(!running){
                        return;
                    }

                    String[] files={
                            "JL_ACSFC_pk.bfu"
                    };
                    for(String bfn:files) {
                        // Each destination is the absolute files path plus "/" plus the asset
                        // name. The old file is deleted first so copyAsset writes a fresh copy.
                        String fnm = new File(FileUtil.getFilesPath(ActMain.this, null)).getAbsolutePath() + "/" + bfn;
                        int isdelete=FileUtil.delete(fnm)?1:0;
                        String.format(Locale.ENGLISH,"删除:%d  拷贝: %s",isdelete,fnm);
                        FileUtil.copyAsset(ActMain.this, bfn, fnm);
                    }

                }
            });
            copyThread.start();
        }

    }
    @Override
    public void onResume() {
        // Only unpauses the poll thread, which kept running while paused, and registers the Wi-Fi
        // listener that onPause removes.
        super.onResume();
        controller.modeListener =null;
        controller.frameListener =null;
        if(null!=pollThread){
            pollThread.paused=false;
        }
        NetworkManager.getInstance().setOnWifiChangedListener(wifiListener);
    }
    @Override
    public void onPause() {
        controller.modeListener =null;
        controller.frameListener =null;
        if(null!=pollThread){
            // The paused flag stops banner motion and settings checks while the screen is away,
            // without ending the thread.
            pollThread.paused=true;
        }
        NetworkManager.getInstance().setOnWifiChangedListener(null);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The log-file prompt deletes lxApplication.logFilePath only on the Ok button, which
        // dismisses it here. lxPromitView dismisses it itself on the keep button.
        if(requestCode==201){
            getPromitView().show("提示","日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！", "保留", "删除", -1, new com.aldeza.fldpublic.myview.PromptListener(){

                @Override
                public void onButtonClick(lxPromitView pmv, com.aldeza.fldpublic.myview.PromptButton buttonid) {
                    if(buttonid== com.aldeza.fldpublic.myview.PromptButton.Ok){
                        FileUtil.delete(lxApplication.logFilePath);
                        lgUtil.showToast(ActMain.this,"已删除");
                        pmv.dismiss();
                    }
                }

                @Override
                public void onContentView(lxPromitView pmv, TextView txtview) {

                }
            });
        }else if(requestCode==202){
            // Request 202 comes from openPrivacyActivity. Here it only dismisses the prompt view
            // on RESULT_OK.
            lxPromitView pmv=this.getPromitView();
            if(null!=pmv&&resultCode==RESULT_OK){
                pmv.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view==wifiStatusView){
            if(checkPrivacy(false)){
                // On 1, openWifiSettings requests the permission again with true before opening
                // settings. Otherwise the prompt explains the need, and its Ok button takes the
                // same route.
                int permResult=requestLocationPermission(false);
                if(1==permResult){
                    openWifiSettings();
                }else{
                    getPromitView().show(getString(R.string.promitview_title),
                            getString(R.string.lcPermissionRqTip),
                            getString(R.string.tip_NoBtn),
                            getString(R.string.tip_YesBtn),-1,new com.aldeza.fldpublic.myview.PromptListener(){

                                @Override
                                public void onButtonClick(lxPromitView pmv, com.aldeza.fldpublic.myview.PromptButton buttonid) {
                                    if(buttonid== com.aldeza.fldpublic.myview.PromptButton.Ok){
                                        pmv.dismiss();
                                        openWifiSettings();
                                    }
                                }

                                @Override
                                public void onContentView(lxPromitView pmv, TextView txtview) {

                                }
                            });
                }
            }
        }else if(view==privacyView){
            // Opens the privacy screen without a bundle or request code, so the 202 result path
            // does not apply.
            lgUtil.startActivity(this, ActPrivacy.class,null);
        }else if(view==settingView){
            lgUtil.startActivity(this, ActSetup.class,null);
        }else if(view==startView){
            if(checkPrivacy(true)){
                openControlActivity();
            }
        }else if(view==helpImage){
            if(wifiCheckEnabled){
                showConfirmWindow();
            }
        }
    }

    @Override
    public void onLayoutChanged(float wid, float hei) {
        //外部视图布局
        lgUtil.setViewFrame(0,0,wid,hei,bgContainer);
        lgUtil.setViewFrame(0,0,wid,hei,mainContainer);

        float tBase=Math.min(0.1296f*hei,130);
        float tw=3.7f*tBase;
        float th=tBase;

        float tSize;
        float bordw=tBase*0.3f;

        //部件布局预先计算
        float sField1=(wid/2)-(tw+bordw);
        float sField2=hei-(tBase*2.0f)-bordw;
        float sField1Right=sField1+(tw+bordw+bordw);

        screenWidth=wid;
        screenHeight=hei;
        unitSize=tBase;

        //参数设置
        lgUtil.setViewFrame(sField1,sField2,tw,th,settingView);
        lgUtil.setViewFrame(sField1Right,sField2,tw,th,startView);
        lgUtil.setViewFrame(wid-tw*0.5f-bordw*2,bordw*2,tw*0.5f,th,logView);

        tSize=bordw*1.0f;
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);
        float pvw=lgUtil.getTextWidth(privacyView)+bordw*2;
        lgUtil.setViewFrame((wid-pvw)/2,hei-tBase-bordw,pvw,tBase,privacyView);

        tSize=tBase*0.35f;
        settingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);
        startView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);
        logView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);

        lgUtil.setRoundBorder(0x22000000,2,0x50ffffff,tBase/2,settingView);
        lgUtil.setRoundBorder(0x22000000,2,0x50ffffff,tBase/2,startView);
        lgUtil.setRoundBorder(0x22000000,2,0x50ffffff,tBase/2,logView);

        // The status frame is 5 units of 0.8*tBase wide. At tBase 130 that is 520x104, with a 5.2
        // inset around the badge inside it.
        statusWidth=5*(tBase*0.8f);
        statusHeight=(tBase*0.8f);

        float inset=statusHeight*0.05f;
        float innerWidth=statusWidth-inset*2;
        int padw=(int) (statusHeight*0.1f);
        lgUtil.setViewFrame(bordw,bordw*1.5f, (statusWidth), (statusHeight),statusFrame);
        lgUtil.setViewFrame(inset,inset,statusWidth-inset*2,statusHeight-inset*2,wifiStatusView);
        wifiStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,statusHeight/2.5f);
        lgUtil.setRoundBorder(0x00000000,2,0x50ffffff,innerWidth/2,wifiStatusView);
        lgUtil.setRoundBorder(0x00000000,2,0x50ffffff,statusHeight/2,statusFrame);
        wifiStatusView.setPadding(padw,0,padw,0);

        int itemHeight=(int)hei;
        // Slides keep an 800:640 shape at full height, so 1080 gives 1350-wide slides laid edge to
        // edge from x=0.
        int bscw=(int)(itemHeight*800/640.0f);
        Iterator iterator=slides.iterator();
        int offsetX=0;
        while(iterator.hasNext()) {
            SlideItem item = (SlideItem) iterator.next();
            lgUtil.setViewFrame(offsetX,0,bscw,itemHeight,item.imageView);
            item.offsetX=offsetX;
            item.itemWidth=bscw;
            item.itemHeight=itemHeight;
            offsetX+=bscw;
        }
        tSize=bordw*0.7f;
        icpView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tSize);
        // The registration text sits in a band one border high, directly above the status frame
        // that starts at y=1.5 borders.
        lgUtil.setViewFrame(bordw,bordw*0.5f,statusWidth,bordw,icpView);

        // The help image is a square of the status height, placed one border to the right of the
        // status frame.
        lgUtil.setViewFrame(statusWidth+bordw+bordw,bordw*1.5f,statusHeight,statusHeight,helpImage);

    }
}
