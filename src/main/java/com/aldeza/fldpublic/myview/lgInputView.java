/*
 * Builds a composite text-entry field from an inflated layout: an EditText, a clear icon, a
 * password-visibility icon and a thin divider, with the icons and divider hidden until setup
 * enables them for the chosen input type. init runs from every constructor. setLayoutParams then
 * derives every child's size and position from the assigned width and height, and re-runs setup
 * with the current text, hint and type so that padding and icons match the new size. Password
 * visibility is held in pwdVisible and changed only through setPwdEditState, which outside code
 * reaches through the static applyPwdState. Both icons share one InputClickListener.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublic.R;

import unnamed.InputClickListener;
import unnamed.InputPoint;
import unnamed.InputType;

/**
 * 文本输入框
 */
public class lgInputView extends FrameLayout
{
    //==============================================================================================
    public boolean          pwdVisible = false;     //密码是否可见
    //----------------------------------------------------------------------------------------------
    private Context         context    = null;      //环境参数
    private View            rootView   = null;      //组件实体控件

    private EditText        editText   = null;      //输入框
    private ImageView       pwdImage   = null;      //密码可见切换图标
    private ImageView       clearImage = null;      //清除图标
    private View            line       = null;      //分割线

    private InputType       inputType = InputType.TEXT;           //输入类型
    /**
     * Set by setLayoutParams to the inner component height. setup multiplies it by the icon count
     * to get the right padding, so it stays 0, and no padding is reserved, until a concrete size
     * has been assigned.
     */
    private float           textHeight       = 0;           //组件高度，也是图标边长
    //----------------------------------------------------------------------------------------------
    private InputPoint          sizer     = null;     //控件尺寸管理器，本控件组合使用的控件集合都是以这个为尺寸
    /**
     * The same instance is attached to both the clear icon and the password icon in init.
     */
    private View.OnClickListener  clickListener = new InputClickListener(this);
    private String  text   = "";  //输入框现文本内容
    private String  hint   = "";  //输入框提示
    //==============================================================================================

    public static EditText getEditText(lgInputView t){ return t.editText; }

    /**
     * Static bridge to the private setPwdEditState, so code holding the view can switch password
     * visibility.
     */
    public static void applyPwdState(lgInputView t, boolean p ){ t.setPwdEditState(p); }

    public static InputType getInputType(lgInputView i){ return i.inputType; }

    public lgInputView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c)
    {
        context     = c;
        //加载视图
        LayoutInflater  inflater = LayoutInflater.from(c);
        // With attachToRoot true the inflated views become children of this FrameLayout, and the
        // returned root is this view itself.
        rootView                 = inflater.inflate(R.layout.lg_input_view, this, true);
        //找控件
        editText  = rootView.findViewById(R.id.lgInputViewEdit);
        pwdImage  = rootView.findViewById(R.id.lgInputViewPwdImg);
        clearImage= rootView.findViewById(R.id.lgInputViewCroImg);
        line      = rootView.findViewById(R.id.lgInputViewLine);
        //隐藏两个图标，用的时候再启用
        pwdImage.setVisibility(GONE);
        pwdImage.setClickable(true);
        pwdImage.setOnClickListener(clickListener);
        clearImage.setVisibility(GONE);
        clearImage.setClickable(true);
        clearImage.setOnClickListener(clickListener);
        line.setVisibility(GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Negative widths or heights are the MATCH_PARENT/WRAP_CONTENT markers, not pixel sizes,
        // so layout waits until concrete values arrive.
        if (params.width < 0 || params.height < 0)
            return;

        // The sizer is created on the first concrete size and updated on later ones. Its x and y
        // are checked again before they are used.
        if (sizer == null)
            sizer = new InputPoint(this,params.width, params.height);
        else
            sizer.setPosition(params.width, params.height);
        if (sizer.x < 0 || sizer.y < 0)
            return;
        //自己控件尺寸
        if (rootView == null)
            return;

        float x = sizer.x;
        float y = sizer.y;
        //由于放入的输入框比本框体窄(边沿宽度)，故调整
        float borderWidth     = y * 0.1f * 2;   //左右边界宽度 y * 0.1
        float componentHeight = y - borderWidth;//组件高度
        float componentWidth  = x - borderWidth;//组件宽度(输入框类型)，图标按高度宽度正方形对待
        float lineHeight      = componentHeight * 0.6f;
        // 记录文本最大高度
        textHeight       = componentHeight;
        // 水平/位置不变
        float xPos = (x - componentWidth) / 2;
        float yPos = (y - componentHeight) /2;
        // 放下输入组件
        placeView(xPos, yPos, componentWidth, componentHeight, editText);
        // 两个右侧的图标
        float rightX = xPos + componentWidth;
        // The icons are squares of side componentHeight, packed from the right edge. In the
        // 500×100 example the clear icon starts at 410 and the password icon at 330. Both overlap
        // the edit box, whose right padding keeps the text clear of them.
        float imgLeftx = rightX - componentHeight;
        placeView(imgLeftx, yPos, componentHeight, componentHeight, clearImage);
        placeView(rightX - componentHeight * 2, yPos, componentHeight, componentHeight, pwdImage);
        // 分割线 (位于清除图标左侧)
        float linePosx  = imgLeftx - 1;
        // The 2 px divider is centred on the clear icon's left edge (409 in the example) and
        // centred vertically: (100 − 48) / 2 = 26.
        placeView(linePosx, (y - lineHeight)/2, 2, lineHeight, line);
        // 字体
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,componentHeight / 2.5f);
        //输入框适配
        boolean keepPwdVisible = pwdVisible;
        // getText reads the live EditText, so what the user typed survives the re-setup instead of
        // being replaced by the stored text field.
        setup(inputType, getText(), hint);
        if (inputType == InputType.PASW)
            setPwdEditState(keepPwdVisible);
    }

    /**
     * Positions a child by top and left margins with a fixed pixel size. The int casts truncate
     * fractional values.
     */
    private static void placeView(float x, float y, float w, float h, View view)
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)w,(int)h);
        lp.setMargins((int)x,(int)y,0,0);
        view.setLayoutParams(lp);
    }

    /**
     * 设置密码框的可见性
     * @param visible true to 密码可见； false to 密码不可见
     */
    private void setPwdEditState(boolean visible)
    {
        // The eye icon is updated together with the input type, so its drawable always matches
        // pwdVisible.
        pwdVisible = visible;
        if(pwdVisible)
        {
            // text | textVisiblePassword
            editText.setInputType(0x00000091);
            pwdImage.setBackgroundResource(R.drawable.edit_eye_open);
        }
        else
        {
            // text | textPassword
            editText.setInputType(0x00000081);
            pwdImage.setBackgroundResource(R.drawable.edit_eye_close);
        }
    }

    /**
     * 对控件和编辑框的输入内容进行设置
     * @param type 输入类型
     * @param c    输入内容
     * @param h    输入提示文本
     */
    public void setup(InputType type, String c, String h)
    {
        inputType = type;
        text      = c;
        hint      = h;
        // A null text or hint is shown as empty, while the stored fields keep null.
        editText.setText(text == null? "": text);
        editText.setHint(h == null? "" : h);
        //需要的图标
        int imgNum = inputType == InputType.PASW ? 2 : 1;
        // Reserves one icon width of right padding for the clear icon, or two when the eye icon is
        // also shown. With textHeight 80 that is 80 or 160 px.
        int padr = (int)(textHeight * imgNum);
        editText.setPadding(10,0,padr,0);
        //输入类型显示设置
        if (inputType == InputType.TEXT)
        {
            // Only TEXT and PASW change the input type and icon visibility. Other types get the
            // text, hint and padding but keep whatever icon state was set before.
            editText.setInputType(0x00000001);
            clearImage.setBackgroundResource(R.drawable.edit_clean);
            clearImage.setVisibility(VISIBLE);
        }
        else if (inputType == InputType.PASW)
        {
            clearImage.setBackgroundResource(R.drawable.edit_clean);
            clearImage.setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);
            pwdImage.setVisibility(VISIBLE);
            // Password fields always start hidden here. setLayoutParams restores an earlier state
            // afterwards.
            setPwdEditState(false);
        }
    }

    /**
     * 获取输入框文本内容
     */
    public String getText()
    {
        // Returns an empty string while editText has not been found, so callers never receive
        // null.
        return editText != null ? editText.getText().toString() : "";
    }
}
