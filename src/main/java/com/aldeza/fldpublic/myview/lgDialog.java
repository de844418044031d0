/*
 * A dialog drawn inside the current layout rather than in a window. show picks which of the title,
 * prompt and up to three input rows are visible from the DialogType, then places every child by
 * hand with layoutView. Sizes are in "units" derived from the overlay size stored by
 * setLayoutParams. setLayoutParams records that size, lays the current contents out again, and
 * then hides the overlay. show itself never makes the overlay visible, so callers do that. The
 * cancel button clears the state, hides the keyboard and hides the overlay through reset.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublic.R;

import unnamed.InputType;

public class lgDialog extends FrameLayout {

    /**
     * Caller-chosen id for the open dialog, returned by getmID. It is -1 after reset.
     */
    public int dialogId = -1;
    public DialogType type = DialogType.Prompt;
    /**
     * Overlay size in pixels, filled from setLayoutParams. show sizes the card from it.
     */
    public DialogSize size = new DialogSize();
    public Context context = null;
    public View rootView = null;
    public FrameLayout cardView = null;
    public TextView titleText = null;
    public TextView promptText = null;
    public lgInputView inputView0 = null;
    public lgInputView inputView1 = null;
    public lgInputView inputView2 = null;
    public View bottomLine = null;
    public View midLine = null;
    public TextView cancelButton = null;
    public TextView commitButton = null;

    /**
     * A cancel click runs reset, which closes the dialog. A confirm click leaves the dialog and
     * its fields as they are. Clicks on other views are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonType btnType = ButtonType.Null;
            switch (v.getId()) {
                case R.id.lgDialogCancelBtn:
                    btnType = ButtonType.Cancel;
                    break;
                case R.id.lgDialogCommitBtn:
                    btnType = ButtonType.Confirm;
                    break;
                default:
                    return;
            }
            if (btnType != ButtonType.Confirm) reset();
        }
    };
    public String inputText0 = null, inputText1 = null, inputText2 = null;
    public InputType inputType0 = InputType.TEXT,  inputType1 = InputType.TEXT, inputType2 = InputType.TEXT;
    /**
     * The last values passed to show, kept so that setLayoutParams can rebuild the layout at a new
     * size.
     */
    public String titleValue = "", promptValue = "", hintValue1 = "", hintValue2 = "";

    public lgDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Positions a view by its top-left margins with a fixed size. Floats are truncated by the int
     * casts, e.g. 38.4 becomes 38.
     */
    public static void layoutView(float x, float y, float w, float h, View view) {
       FrameLayout.LayoutParams params_t =  new FrameLayout.LayoutParams((int)w, (int)h);
       params_t.setMargins((int)x, (int)y, 0, 0);
       view.setLayoutParams(params_t);
    }

    /**
     * Clears the id and input texts and hides the soft keyboard for this view's window before
     * hiding the overlay.
     */
    public void reset(){
        dialogId = -1;
        inputText0 = null;
        inputText1 = null;
        inputText2 = null;
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        setVisibility(GONE);
    }

    public void setInputText(String text) {
       inputText0 = text;
    }

    public void setCancelText(String text) {
        if(cancelButton != null) cancelButton.setText(text);
    }
    public void setCommitText(String text) {
        if(commitButton != null) commitButton.setText(text);
    }

    public void setInputType( InputType inputType) {
        this.inputType0  = inputType;
    }

    public enum DialogType {
        Notitle,
        Prompt,
        Iput1,
        Iput2,
        Iput3;

        /**
         * Returns a new array in declaration order on each call.
         */
        static public DialogType[] allValues() //获取所有的值
        {
            return new DialogType[]{Notitle, Prompt, Iput1, Iput2, Iput3};
        }
    }

    public enum ButtonType {
        Null,
        Cancel,
        Confirm;

        static public ButtonType[] allValues() //获取所有的值
        {
            return new ButtonType[]{Null, Cancel, Confirm};
        }
    }

    public class DialogSize {
        public float width = 0f, height = 0f;
        public void setSize(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * Called by every constructor. show and the click handling use the looked-up views without
     * null checks, so the layout must contain every id.
     */
    public final void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        rootView = mInflater.inflate(R.layout.lg_dialog, this, true);
        cardView = rootView.findViewById(R.id.lgDialogCardView);
        titleText = rootView.findViewById(R.id.lgDialogTieleText);
        promptText = rootView.findViewById(R.id.lgDialogPromptText);
        inputView0 = rootView.findViewById(R.id.lgDialogIputView0);
        inputView1 = rootView.findViewById(R.id.lgDialogIputView1);
        inputView2 = rootView.findViewById(R.id.lgDialogIputView2);
        bottomLine = rootView.findViewById(R.id.lgDialogBotmLine);
        midLine = rootView.findViewById(R.id.lgDialogMidLine);
        cancelButton = rootView.findViewById(R.id.lgDialogCancelBtn);
        commitButton = rootView.findViewById(R.id.lgDialogCommitBtn);
        cancelButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);

    }

    /**
     * Replaces the view's background with a solid rounded rectangle.
     */
    public final void setRoundedBackground(int color, float radius, View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }

    /**
     * The arguments are stored before any early return, so a later setLayoutParams can redo the
     * layout with them.
     */
    public void show(DialogType _type, int dlgId, String title, String prompt, String hint1, String hint2) {
        DialogType realType = _type;
        type = _type;
        dialogId = dlgId;
        titleValue = title;
        promptValue = prompt;
        hintValue1 = hint1;
        hintValue2 = hint2;
        if(size.width < 0 || size.height < 0 || rootView == null) return;

        final float maxSize = 850f;
        final float maxUnitSize = 150f;
        final float rateCont = 0.7f;
        final float rateWidth = .4f;
        float szPad = 3f;

        // Example with size 1920x1080: the width is 1920 × 0.4 = 768, under the 850 cap. The unit
        // is 768 × 0.7 / 3 = 179.2, capped at 150. The inner content is 691.2 wide with 38.4
        // padding, and the corner radius is 50.
        float width = size.width * rateWidth;
        width = Math.min(width, maxSize);

        float unit = width * rateCont / 3.f;
        unit = Math.min(unit, maxUnitSize);

        float cardRate = 0.90f;
        float cardPadding = (width - width * cardRate) / 2f;
        float cardWidth = width * cardRate;
        float realWidth = width;
        float cardHeightUnits = 1.f;
        float unitH = unit;
        float totalHeight =  unitH * cardHeightUnits;


        float radius = unit / szPad;
        titleText.setVisibility(VISIBLE);
        promptText.setVisibility(GONE);
        inputView0.setVisibility(GONE);
        inputView1.setVisibility(GONE);
        inputView2.setVisibility(GONE);
        titleText.setText(title);
        // A null type returns after the title is shown and the other rows are hidden, without
        // doing any geometry.
        if (realType == null) return;
        // Card heights in units are title 1, prompt 2 (1.5 without a title), each input 1 and the
        // button row 1. So Notitle is 2.5, Prompt 4, Iput1 3, Iput2 4 and Iput3 5.
        switch (realType) {
            case Notitle:
                titleText.setVisibility(GONE);
                cardHeightUnits = 2.5f;
                promptText.setVisibility(VISIBLE);
                promptText.setText(prompt);
                // From here on Notitle is treated as Prompt, so it is centred vertically.
                realType = DialogType.Prompt;
                break;
            case Prompt:
                cardHeightUnits = 4.f;
                promptText.setVisibility(VISIBLE);
                promptText.setText(prompt);
                break;
            case Iput1:
                cardHeightUnits = 3.f;
                inputView0.setVisibility(VISIBLE);
                break;
            case Iput2:
                cardHeightUnits = 4.f;
                inputView0.setVisibility(VISIBLE);
                inputView1.setVisibility(VISIBLE);
                break;
            case Iput3:
                cardHeightUnits = 5.f;
                inputView0.setVisibility(VISIBLE);
                inputView1.setVisibility(VISIBLE);
                inputView2.setVisibility(VISIBLE);
                break;
            default:
                return;
        }
        totalHeight =  unitH * cardHeightUnits ;
        // With the 1920x1080 example the card x is (1920 − 768) / 2 = 576. A Prompt card of 600
        // gets y 240. An Iput1 card of 450 gets y 360 − 225 = 135, so it is centred on the top
        // third.
        float cardX = (size.width - realWidth) / 2f;
        // 输入类型的对话框固定居上三分之一显示
        float cardY = realType == DialogType.Prompt ? (size.height - totalHeight) / 2f : -1f;
        // A centred card taller than the overlay also gives a negative y and falls through to the
        // top-third placement.
        if(cardY < 0f) {  cardY = (size.height / 3.f) - totalHeight / 2.f; }
        layoutView(cardX, cardY , realWidth, totalHeight, cardView);
        setRoundedBackground(Color.WHITE, radius, cardView);
        cardX = cardPadding;
        float textX = cardX;
        float offsetY = 0;
        // Every row is laid out even when hidden, but offsetY grows only past visible rows. The
        // rows after the title are raised by 10% of a unit so they overlap slightly.
        layoutView(textX, offsetY, cardWidth, unit, titleText);
        offsetY += titleText.getVisibility() == VISIBLE ? unit : 0;
        float promptHRate = titleText.getVisibility() == VISIBLE ? 2.f : 1.5f;
        float pTextH = promptHRate * unit;
        float cont = unit * 0.1f;
        layoutView(textX, offsetY - cont, cardWidth, pTextH, promptText);
        offsetY += promptText.getVisibility() == VISIBLE ? pTextH : 0;
        layoutView(textX, offsetY - cont, cardWidth, unit, inputView0);
        offsetY += inputView0.getVisibility() == VISIBLE ? unit : 0;
        layoutView(textX, offsetY - cont, cardWidth, unit, inputView1);
        offsetY += inputView1.getVisibility() == VISIBLE ? unit : 0;
        layoutView(textX, offsetY - cont, cardWidth, unit, inputView2);
        offsetY += inputView2.getVisibility() == VISIBLE ? unit : 0;
        // A 2 px divider sits just above the button row, and a 2 px vertical divider sits centred
        // between the two half-width buttons.
        layoutView(0, offsetY - 1, realWidth, 2f, bottomLine);
        layoutView(realWidth / 2f - 1f, offsetY, 2f, unit, midLine);
        float btnWidth = realWidth / 2f;
        layoutView(0, offsetY, btnWidth, unit, cancelButton);
        layoutView(btnWidth, offsetY, btnWidth, unit, commitButton);

        // Title and button text are unit / 2.9 px. Prompt text uses the radius, which is unit / 3.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit / 2.9f);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  radius);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit / 2.9f);
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit / 2.9f);
        // inputView0 receives the prompt string, while inputView1 and inputView2 receive hint1 and
        // hint2.
        inputView0.setup(inputType0, inputText0, prompt);
        inputView1.setup(inputType1, inputText1, hint1);
        inputView2.setup(inputType2, inputText2, hint2);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams param) {
        super.setLayoutParams(param);

        // Negative sizes, such as MATCH_PARENT or WRAP_CONTENT, and calls before init are skipped
        // without storing a size.
        if(param.width < 0 || param.height < 0 || rootView == null) return;
        size.setSize(param.width, param.height);
        show(type, dialogId, titleValue, promptValue, hintValue1, hintValue2);
        // Resizing re-lays out the dialog but always leaves it hidden, even if it was showing.
        setVisibility(GONE);
    }

    public int getmID() {
        return dialogId;
    }
}
