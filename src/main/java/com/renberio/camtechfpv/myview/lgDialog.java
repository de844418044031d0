/*
 * Draws a modal card inside this FrameLayout with a title, an optional prompt, up to three
 * lgInputView rows and a cancel/commit button pair, all sized from the dimensions passed to
 * setLayoutParams. show records the mode, id and strings, then lays out every child by absolute
 * margins from the stored size. setLayoutParams replays show with the stored values and then hides
 * the dialog, so a size must be assigned before show can draw anything. hide clears the id and
 * pending input texts and dismisses the soft keyboard. Both buttons share one DialogClickListener,
 * and callers set the public result listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublic.R;

import unnamed.DialogClickListener;
import unnamed.DialogMode;
import unnamed.DialogPoint;
import unnamed.DialogResultListener;
import unnamed.InputType;

public class lgDialog extends FrameLayout
{
    //==============================================================================================
    private   int             dialogId       = -1;              //自定义ID
    private   DialogMode      dialogType     = DialogMode.Prompt;   //对话框类型
    public    DialogResultListener    listener = null;         //结果回调响应
    //----------------------------------------------------------------------------------------------
    private   DialogPoint     sizer       = new DialogPoint(this); //辅助进行尺寸管理类
    private   Context         context     = null;             //环境参数
    private   View            rootView    = null;             //整体控件组件

    private FrameLayout      card        = null;             //要置于的层
    private TextView          titleText   = null;             //标题文本框
    private TextView          promptText  = null;             //提示字符
    private lgInputView       firstInput  = null;             //第一行输入控件
    private lgInputView       secondInput = null;             //第二行输入控件
    private lgInputView       thirdInput  = null;             //第三行输入控件
    private View              bottomLine  = null;             //底部提示的横线
    private View              midLine     = null;             //底部按钮的中线
    private TextView          cancelButton= null;             //取消按钮
    private TextView          commitButton= null;             //确定按钮

    private View.OnClickListener  clickListener = new DialogClickListener(this);

    /**
     * The text and type of each row are handed to the inputs on every show. Only row 0 has public
     * setters, and hide clears the texts but leaves the types.
     */
    private String inputText0   = null; //输入的内容
    private String inputText1   = null; //输入的内容
    private String inputText2   = null; //输入的内容

    private InputType inputType0    = InputType.TEXT; //输入类型
    private InputType inputType1    = InputType.TEXT; //输入类型
    private InputType inputType2    = InputType.TEXT; //输入类型

    //----------------------------------------------------------------------------------------------
    private String  mTitle          = "";         //标题
    private String  mPrompt         = "";         //正文提示
    private String  mInput1         = "";         //输入1提示
    private String  mInput2         = "";         //输入2提示
    //==============================================================================================

    /**
     * Dialog 的 ID
     */
    public static int getDialogId(lgDialog d){ return d.dialogId; }


    public lgDialog(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c)
    {
        context     = c;
        //加载视图
        LayoutInflater  inflater = LayoutInflater.from(c);
        rootView                 = inflater.inflate(R.layout.lg_dialog, this, true);
        //找控件
        card        = (FrameLayout)rootView.findViewById(R.id.lgDialogCardView);
        titleText   = (TextView)rootView.findViewById(R.id.lgDialogTieleText);
        promptText  = (TextView)rootView.findViewById(R.id.lgDialogPromptText);
        firstInput  = (lgInputView)rootView.findViewById(R.id.lgDialogIputView0);
        secondInput = (lgInputView)rootView.findViewById(R.id.lgDialogIputView1);
        thirdInput  = (lgInputView)rootView.findViewById(R.id.lgDialogIputView2);
        bottomLine  = (View)rootView.findViewById(R.id.lgDialogBotmLine);
        midLine     = (View)rootView.findViewById(R.id.lgDialogMidLine);
        cancelButton= (TextView)rootView.findViewById(R.id.lgDialogCancelBtn);
        commitButton= (TextView)rootView.findViewById(R.id.lgDialogCommitBtn);
        // 注册取消和确定按钮的点击回调
        cancelButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
    }

    /**
     * Gives the view a solid colour with rounded corners. The card uses opaque white and a radius
     * of one third of the row height.
     */
    private void applyBackground(int c, float radius, View bkView)
    {
        GradientDrawable d = new GradientDrawable();
        d.setColor(c);
        d.setCornerRadius(radius);
        bkView.setBackground(d);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);


        // MATCH_PARENT and WRAP_CONTENT are negative, so the dialog is laid out only for concrete
        // pixel sizes.
        if (params.width < 0 || params.height < 0)
            return;
        //根视图需要跟随显示对象尺寸
        if (rootView == null)
            return;

        //更新系统尺寸
        sizer.setPosition(params.width, params.height);
        //重新显示
        show(dialogType, dialogId, mTitle, mPrompt, mInput1, mInput2);
        // Every resize ends with the dialog hidden, even if it was showing, so callers must call
        // show again.
        setVisibility(GONE);
    }


    private static void placeView(float x, float y, float w, float h, View view)
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)w,(int)h);
        lp.setMargins((int)x,(int)y,0,0);
        view.setLayoutParams(lp);
    }

    //==============================================================================================

    public int getmID(){ return this.dialogId; }

    /**
     * 设置取消按钮多语言文本框
     * @param cancel 多语言字符
     */
    public void setCancelText(String cancel)
    {
        if (cancelButton != null){
            cancelButton.setText(cancel);
        }
    }

    public void setCommitText(String commit)
    {
        if (commitButton != null){
            commitButton.setText(commit);
        }
    }

    /**
     * 设置输入框内容 (默认指明到第0个输入框)
     * @param inputText 输入内容
     */
    public void setInputText(String inputText)
    {
        inputText0 = inputText;
    }

    /**
     * 设置第0个输入框的输入类型
     * @param inputType 输入类型
     */
    public void setInputType(InputType inputType)
    {
        inputType0 = inputType;
    }

    /**
     * 隐藏
     */
    public void hide()
    {
        // Marks the dialog as not showing and drops the entered texts, so the next show starts
        // with empty inputs unless setInputText is called again.
        dialogId   = -1;
        inputText0 = null;
        inputText1 = null;
        inputText2 = null;

        // Closes the soft keyboard for this view's window, which an input row may have opened.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);

        setVisibility(GONE);
    }

    /**
     * 显示对话框
     * @param type  显示对话框的类型 (请参考 DialogMode)
     * @param dId   显示对话框ID
     * @param tt    标题
     * @param pt    提示文本
     * @param it1   输入1的提示文本
     * @param it2   输入2的提示文本
     */
    public void show(DialogMode type, int dId, String tt, String pt, String it1, String it2)
    {
        // Stored before the size check, so a show issued before any size is known is redrawn by
        // the next setLayoutParams, which then hides it.
        dialogType  = type;
        dialogId    = dId;
        //----------------------------------------------
        mTitle      = tt;
        mPrompt     = pt;
        mInput1     = it1;
        mInput2     = it2;

        if (sizer.x < 0 || sizer.y < 0) return;
        if (rootView == null)           return;

        // -1 means "not set". Only the two prompt modes centre the card vertically; the input
        // modes use the rule after the mode checks.
        float topPos = -1;
        //获取窗口尺寸
        float width  = sizer.x;
        float height = sizer.y;
        //尺寸估算
        float cardw  = Math.min(width * 0.4f,850);
        float lineh  = Math.min(cardw * 0.7f / 3f,150);
        float tiew   = cardw * 0.9f;
        float cardh  = 0;

        //管理显示的控件
        titleText.setVisibility(VISIBLE);
        promptText.setVisibility(GONE);
        firstInput.setVisibility(GONE);
        secondInput.setVisibility(GONE);
        thirdInput.setVisibility(GONE);

        titleText.setText(mTitle);
        if(dialogType == DialogMode.Notitle) {
            titleText.setVisibility(GONE);
            // No title: a 1.5-row prompt plus the button row gives 2.5 rows, which is 375 px in
            // the example.
            cardh = lineh * 2.5f;
            topPos = (height - cardh) /2;
            promptText.setVisibility(VISIBLE);
            promptText.setText(pt);
        }else if (dialogType == DialogMode.Prompt) {
            // Title row, 2-row prompt and button row make 4 rows. In the example that is 600 px,
            // centred at top 200.
            cardh = lineh * 4f;
            topPos = (height - cardh) /2;
            promptText.setVisibility(VISIBLE);
            promptText.setText(pt);
        }
        else if (dialogType == DialogMode.Iput1)
        {
            // Input modes use one title row, one row per input and the button row.
            cardh = lineh * 3f;
            firstInput.setVisibility(VISIBLE);
        }
        else if (dialogType == DialogMode.Iput2)
        {
            cardh = lineh * 4f;
            firstInput.setVisibility(VISIBLE);
            secondInput.setVisibility(VISIBLE);
        }
        else if (dialogType == DialogMode.Iput3)
        {
            cardh = lineh * 5f;
            firstInput.setVisibility(VISIBLE);
            secondInput.setVisibility(VISIBLE);
            thirdInput.setVisibility(VISIBLE);
        }
        else
        {
            // Any other mode skips sizing, text and input setup, so the card keeps its previous
            // place. The visibility changes above still apply.
            return;
        }

        // Input cards sit higher, centred on one third of the height. For example, a one-input
        // card of 450 px in a 1000 px view gets top 333.3 − 225 ≈ 108.3.
        if (topPos < 0) topPos = height / 3  - cardh / 2;
        //卡片窗口控件
        placeView( (width - cardw) / 2, topPos, cardw, cardh, card);
        applyBackground(0xffffffff, lineh / 3f, card);
        //标题
        float xPos = (cardw - tiew) / 2;
        float yPos = 0;
        placeView(xPos, yPos, tiew, lineh, titleText);
        //多语言自定义提示
        yPos += titleText.getVisibility() == VISIBLE  ? lineh: 0;
        float offsetHIntP = titleText.getVisibility() == VISIBLE ? lineh * 2 : lineh * 1.5f;
        // The −0.1·lineh shift raises the prompt and the input rows slightly toward the row above.
        placeView(xPos, yPos - lineh * 0.1f, tiew, offsetHIntP, promptText);
        //输入控件的位置
        yPos += promptText.getVisibility() == VISIBLE? offsetHIntP: 0;
        placeView(xPos, yPos - lineh * 0.1f, tiew, lineh, firstInput);
        yPos += firstInput.getVisibility() == VISIBLE? lineh: 0;
        placeView(xPos, yPos - lineh * 0.1f, tiew, lineh, secondInput);
        yPos += secondInput.getVisibility() == VISIBLE? lineh: 0;
        placeView(xPos, yPos - lineh * 0.1f, tiew, lineh, thirdInput);
        yPos += thirdInput.getVisibility() == VISIBLE? lineh: 0;

        xPos = 0;
        //底部横线
        placeView(xPos, yPos - 1, cardw, 2, bottomLine);
        //中线
        xPos = cardw / 2;
        // The 2 px middle line is centred on the card's half-width, and each button takes one
        // half.
        placeView(xPos - 1, yPos, 2, lineh, midLine);
        //按钮
        placeView(0, yPos, xPos, lineh, cancelButton);
        placeView(xPos, yPos, xPos, lineh, commitButton);

        //字体尺寸
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineh / 2.9f);

        // Text sizes are in pixels and scale with the row height. 150 px rows give 50 px prompt
        // text and about 51.7 px title and button text.
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineh / 3f);

        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineh / 2.9f);
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineh / 2.9f);

        //输入框适配
        firstInput.setContent(inputType0,inputText0,pt);
        // Like the first row, which takes pt as its hint, rows two and three get their stored type
        // and text, with it1 and it2 as hints.
        secondInput.setContent(inputType1,inputText1,it1);
        thirdInput.setContent(inputType2,inputText2,it2);
    }

}
