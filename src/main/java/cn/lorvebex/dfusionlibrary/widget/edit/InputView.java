/*
 * Wraps a ClearEditText in a labelled input row and checks typed text against an optional
 * '#'-pattern format or a maximum length. The two-argument constructor reads the attributes into
 * fields. onFinishInflate pushes them through the setters and registers this view as the edit
 * text's change listener and editor-action listener. Each after-change callback looks only at the
 * last character and deletes it when it breaks the point, leading-zero, allowed-character or
 * digit-count rules, and each deletion re-enters the callback. Text changes and the search key are
 * reported to one optional OnInputViewTextChangeListener.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;

import java.util.regex.Pattern;

/**
 * 自定义输入框控件，提供输入数据格式验证、长度校验功能
 */

public class InputView extends LinearLayout implements ClearEditText.OnClearEditTextChangedListener,
        TextView.OnEditorActionListener {
    private Drawable iconHeaderImage;
    private String title;
    private int titleColor;
    private String unit;
    private float textSize;
    private int textColor;
    private boolean bold;
    private int textAlignment;
    private String outFormat;
    /**
     * -1 means no length limit; any other value installs a LengthFilter and is also checked in the
     * after-change callback when no valid format is set.
     */
    private Integer limitMaxLength;
    private boolean editable;
    private boolean showIconHeader;
    private TextView textView_title;
    private ImageButton imageButton_icon_header;
    private ClearEditText editText_data;
    private String ballonToolTipText;
    private TextView textView_unit;
    private TextView textView_bottom_line;
    private int bottomLineColor;
    private OnInputViewTextChangeListener textChangeListener;
    /**
     * IME action for the keyboard's enter key; only IME_ACTION_SEARCH leads to a callback in
     * onEditorAction.
     */
    private int imeOptions;
    private boolean clearIconShow;

    public InputView(Context context) {
        this(context, null);
        // The framework calls onFinishInflate only after XML inflation, so a view built in code
        // calls it here to look up its children and apply the defaults.
        onFinishInflate();
    }

    /**
     * 初始化输入框的属性
     */
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_input, this, true);

        //属性值初始化
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        textSize = typedArray.getDimension(R.styleable.InputView_iv_text_size, DensityTool.sp2px(getContext(), 14));
        textColor = typedArray.getColor(R.styleable.InputView_iv_text_color, Color.parseColor("#333333"));
        title = typedArray.getString(R.styleable.InputView_iv_title);
        titleColor = typedArray.getColor(R.styleable.InputView_iv_title_color, Color.parseColor("#333333"));
        unit = typedArray.getString(R.styleable.InputView_iv_unit);
        bold = typedArray.getBoolean(R.styleable.InputView_iv_bold, false);
        textAlignment = typedArray.getInteger(R.styleable.InputView_iv_text_alignment, Gravity.CENTER);
        outFormat = typedArray.getString(R.styleable.InputView_iv_format);
        // The default of -1 marks no limit; see setLimitMaxLength.
        limitMaxLength = typedArray.getInteger(R.styleable.InputView_iv_text_length, -1);
        editable = typedArray.getBoolean(R.styleable.InputView_iv_editable, true);
        showIconHeader = typedArray.getBoolean(R.styleable.InputView_iv_header_icon_show, false);
        iconHeaderImage = typedArray.getDrawable(R.styleable.InputView_iv_header_icon);
        ballonToolTipText = typedArray.getString(R.styleable.InputView_iv_ballon_tool_tip_text);
        bottomLineColor = typedArray.getColor(R.styleable.InputView_iv_bottom_line_color, Color.parseColor("#d3d3d3"));
        // Falls back to IME_ACTION_DONE when the attribute is absent.
        imeOptions = typedArray.getColor(R.styleable.InputView_iv_ime_action, EditorInfo.IME_ACTION_DONE);
        clearIconShow = typedArray.getBoolean(R.styleable.InputView_iv_clear_icon_show, false);

        typedArray.recycle();
    }

    /**
     * 渲染完成执行布局
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageButton_icon_header = findViewById(R.id.widget_input_icon_header);
        textView_title = findViewById(R.id.widget_input_title);
        editText_data = findViewById(R.id.widget_input_content);
        textView_unit = findViewById(R.id.widget_input_unit);
        textView_bottom_line = findViewById(R.id.widget_input_bottom_line);

        setTitleText(title);
        setUnitText(unit);
        setTextSize(textSize);
        setTextColor(textColor);
        setTextBold(bold);
        setInputGravity(textAlignment);
        setEditable(editable);
        // Runs before setLimitMaxLength. Both may be set, but a valid format takes over the
        // after-change checks from the length limit, while the LengthFilter still caps input.
        setOutFormat(outFormat);
        setLimitMaxLength(limitMaxLength);
        setShowIconHeader(showIconHeader);
        setIconHeaderImage(iconHeaderImage);
        // Runs after setTextSize and setTextColor, because the bubble keeps the size and color
        // current at this call, and after setShowIconHeader, whose choice it can override.
        setBallonToolTipText(ballonToolTipText);
        setBottomLineColor(bottomLineColor);
        showClearIcon(clearIconShow);
        // Runs last because setTextColor also paints the title.
        setTitleColor(titleColor);

        //键盘回车监听
        editText_data.setImeOptions(imeOptions);
        // This registration routes every edit to onClearEditTextChangedListener and
        // onClearEditAfterTextChangedListener below, where the format and length checks run.
        editText_data.setOnClearEditTextChangeListener(this);
        editText_data.setOnEditorActionListener(this);
    }

    /**
     * 设置输入框显示的值
     *
     * @param strInputValue String
     */
    public void setInputText(String strInputValue) {
        editText_data.setText(strInputValue);
    }

    /**
     * 用户取输入的值
     *
     * @return String
     */
    public String getInputText() {
        String strInputValue = editText_data.getText().toString();
        // Empty text comes back as null rather than as an empty string.
        if (strInputValue.length() > 0)
            return strInputValue;

        return null;
    }

    /**
     * 设置输入类型
     *
     * @param type InputType
     */
    public void setInputType(int type) {
        // Replaces the numeric input type set by setOutFormat; the format checks in the
        // after-change callback still run.
        editText_data.setInputType(type);
    }

    /**
     * 设置文字变化监听
     *
     * @param l 监听器
     */
    public void setOnEditTextChangeListener(OnInputViewTextChangeListener l) {
        this.textChangeListener = l;
    }

    /**
     * 使edittext获取焦点
     */
    public void editTextRequestFocus() {
        editText_data.requestFocus();
    }

    /**
     * edittext焦点变化监听
     * @param l Listener
     */
    public void setOnTextFocusChangeListener(View.OnFocusChangeListener l) {
        editText_data.setOnFocusChangeListener(l);
    }

    /**
     * 设置Title的文字
     *
     * @param strTitle String
     */
    public void setTitleText(String strTitle) {
        textView_title.setText(strTitle);
    }

    /**
     * 设置Title文字颜色
     *
     * @param titleColor ColorId
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        textView_title.setTextColor(this.titleColor);
    }

    /**
     * 设置Unit的文字
     *
     * @param strUnit String
     */
    public void setUnitText(String strUnit) {
        if (strUnit != null && strUnit.length() > 0) {
            textView_unit.setVisibility(VISIBLE);
            textView_unit.setText(strUnit);
        } else {
            textView_unit.setVisibility(GONE);
        }
    }

    /**
     * 设置文字大小
     *
     * @param textSize px
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // The pixel value is converted with px2sp and set in sp on the title, field and unit
        // alike.
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        editText_data.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        textView_unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
    }

    /**
     * 设置字体颜色
     *
     * @param textColor ColorId
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textView_title.setTextColor(this.textColor);
        editText_data.setTextColor(this.textColor);
        textView_unit.setTextColor(this.textColor);
    }

    /**
     * 设置文字是否加粗
     *
     * @param bold boolean
     */
    public void setTextBold(boolean bold) {
        this.bold = bold;
        textView_title.getPaint().setFakeBoldText(this.bold);
        textView_unit.getPaint().setFakeBoldText(this.bold);
    }

    /**
     * 设置EditText Gravity
     *
     * @param gravity Gravity
     */
    public void setInputGravity(int gravity) {
        // Takes Gravity flags; the attribute default is Gravity.CENTER.
        editText_data.setGravity(gravity);
    }

    /**
     * 设置EditText是否可编辑
     *
     * @param editable boolean
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // A disabled field cannot take focus or typing.
        editText_data.setEnabled(this.editable);
    }

    /**
     * 设置是否显示IconHeaderImage
     *
     * @param showIconHeader boolean
     */
    public void setShowIconHeader(boolean showIconHeader) {
        this.showIconHeader = showIconHeader;
        if (this.showIconHeader) {
            imageButton_icon_header.setVisibility(VISIBLE);
        } else {
            imageButton_icon_header.setVisibility(GONE);
        }
    }

    /**
     * 设置Icon头部的图片
     *
     * @param image drawable
     */
    public void setIconHeaderImage(Drawable image) {
        this.iconHeaderImage = image;
        if (iconHeaderImage != null) {
            imageButton_icon_header.setImageDrawable(this.iconHeaderImage);
        }
    }

    /**
     * 设置气球提示文字
     *
     * @param strBallonToolTipText String
     */
    public void setBallonToolTipText(String strBallonToolTipText) {
        this.ballonToolTipText = strBallonToolTipText;
        // 提示使用设置时的文字、颜色和大小
        String bubbleText = this.ballonToolTipText;
        int bubbleTextColor = textColor;
        float bubbleTextSize = textSize;
        // Non-empty text makes the icon a bubble button even when showIconHeader is false; null or
        // empty text falls back to showIconHeader.
        if (bubbleText != null && bubbleText.length() > 0) {
            imageButton_icon_header.setVisibility(VISIBLE);
            imageButton_icon_header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBubblePopup(v, bubbleText, bubbleTextColor, bubbleTextSize);
                }
            });
        } else {
            imageButton_icon_header.setVisibility(showIconHeader ? VISIBLE : GONE);
        }
    }

    /**
     * 显示气球提示
     *
     * @param contentView 点击的View
     * @param contentText 气球提示文字
     * @param textColor   文字颜色
     * @param textSize    文字大小
     */
    private void showBubblePopup(View contentView, String contentText, int textColor, float textSize) {
        View popview = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_input_bubble_popup, null);
        TextView mPopContent = popview.findViewById(R.id.widget_input_bubble_popup_content);
        mPopContent.setTextColor(textColor);
        mPopContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        mPopContent.setText(contentText);
        BubblePopupWindow.show(getContext(), contentView, popview, Gravity.BOTTOM);
    }

    /**
     * 设置输入格式
     *
     * @param outFormat 输入格式
     */
    public void setOutFormat(String outFormat) {
        this.outFormat = outFormat;
        // Only a valid '#'-pattern switches the keyboard to numbers with a decimal point, even for
        // an integer format such as ###. A null or invalid format leaves the input type unchanged.
        if (isRightForOutFormat()) {
            editText_data.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * 设置最大长度
     *
     * @param limitMaxLength 数值
     */
    public void setLimitMaxLength(Integer limitMaxLength) {
        this.limitMaxLength = limitMaxLength;
        // -1 installs nothing; any other value replaces the field's whole filter list with a
        // single LengthFilter.
        if (this.limitMaxLength != -1)
            editText_data
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            this.limitMaxLength)});
    }

    /**
     * 设置底部横线颜色
     *
     * @param bottomLineColor colorId
     */
    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
        textView_bottom_line.setBackgroundColor(this.bottomLineColor);
    }

    /**
     * 是否显示EditText删除按钮
     * @param isShow    boolean
     */
    public void showClearIcon(boolean isShow) {
        // Only true has an effect; the clear icon then shows while the field has focus and is not
        // empty.
        if (isShow) {
            editText_data.isShowClear();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every editor action, whatever the actionId.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // Tests the configured imeOptions, not actionId. With SEARCH and a listener, returning
        // true consumes the action; otherwise false leaves it to the framework.
        if (imeOptions == EditorInfo.IME_ACTION_SEARCH) {
            if (textChangeListener != null) {
                textChangeListener.onInputViewSearchEvent();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClearEditTextChangedListener(CharSequence s, int start, int before, int count) {
        if (textChangeListener != null) {
            // Passes this InputView, not the inner EditText, as the view.
            textChangeListener.onInputeViewTextChanged(this, s, start, before, count);
        }
    }

    @Override
    public void onClearEditAfterTextChangedListener(Editable s) {
        // A change made here calls this method again before the current call returns, so each
        // deletion re-checks the shorter text. Empty text skips every check.
        if (s != null && s.length() != 0) {
            if (isRightForOutFormat()) {
                String digits = "0123456789";
                String allowedChars = "";
                // Runs first so that a second point is removed before the last-character test.
                // Example: "1.2." becomes "1.2".
                handleInputPoint(s);
                // Only a format with a point allows '.'; for "###" a typed point is deleted as a
                // disallowed character.
                if (outFormat.contains(".")) {
                    allowedChars = digits + ".";
                } else {
                    allowedChars = digits;
                }
                if (allowedChars
                        .contains(s.toString().substring(s.length() - 1))) {
                    // Example with format ###.##: typing 5 after 12.34 gives 12.345, whose decimal
                    // part is 3 long against 2, so handleInputFormat deletes the 5.
                    handleLeadingZero(s);
                    handleInputFormat(s);
                } else {
                    s.delete(s.length() - 1, s.length());
                }
            } else {
                // Without a valid format only the length limit applies, and the last character is
                // removed while the text is longer than the limit.
                if (limitMaxLength > -1) {
                    if (s.length() > limitMaxLength) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
            }
        }
    }

    /**
     * 输入格式是否符合要求
     *
     * @return b
     */
    private boolean isRightForOutFormat() {
        if (outFormat == null) {
            return false;
        }
        if (outFormat.contains(".")) {
            // A point format needs one or more '#' on each side of a single point: "###.##"
            // passes, while "#.", ".#" and "#.#.#" fail.
            if (Pattern.compile("^#+\\.#+$").matcher(outFormat).matches()) {
                return true;
            }
        } else {
            // Without a point, the format may hold only '#' characters, such as "###".
            if (Pattern.compile("^#+$").matcher(outFormat).matches()) {
                return true;
            }
        }
        return false;
    }

    private void handleInputPoint(Editable s) {
        String text = s.toString();
        int length = text.length();
        if (!text.endsWith(".")) {
            return;
        }
        String withoutLast = text.substring(0, length - 1);
        // "1." keeps its point because "1" holds none.
        if (withoutLast.contains(".")) {
            s.delete(s.length() - 1, s.length());
        }
    }

    private void handleLeadingZero(Editable s) {
        String text = s.toString();
        int length = text.length();
        if (length <= 1) {
            return;
        }
        // This is the character before the last one; a digit typed right after a leading zero is
        // removed, so "00" and "01" both go back to "0".
        String secondLast = text.substring(length - 2, length - 1);
        // Once a point exists, leading zeros are left alone, so "0.5" and "0.05" are accepted.
        if (text.contains(".")) {
            return;
        }
        if (!text.startsWith("0")) {
            return;
        }
        if (secondLast.equals("0")) {
            s.delete(s.length() - 1, s.length());
        }
    }

    private void handleInputFormat(Editable s) {
        // Splitting on the regex class [.] treats the point literally; formatString[0] sets the
        // allowed integer digits and formatString[1], when present, the decimals.
        String[] formatString = outFormat.split("[.]");
        String[] inputString = s.toString().split("[.]");
        if (s.toString().contains(".")) {
            // "5." splits into a single element, so a trailing point with no decimals yet is not
            // checked. A format without a point allows no decimals.
            if (inputString.length > 1) {
                if (inputString[1].length() > (formatString.length > 1 ? formatString[1].length() : 0)) {
                    s.delete(s.length() - 1, s.length());
                }
            }

        } else {
            // Without a point the whole text is the integer part. Example: format ###.## and text
            // 1234 give a length of 4 against 3, so the 4 is deleted.
            if (s.length() > formatString[0].length()) {
                s.delete(s.length() - 1, s.length());
            }
        }
    }

    /**
     * 文本变化监听器
     */
    public interface OnInputViewTextChangeListener {
        /**
         * v is the InputView itself; s and the numbers are the arguments of ClearEditText's
         * onTextChanged.
         */
        void onInputeViewTextChanged(View v, CharSequence s, int start, int before, int count);

        /**
         * Called only when imeOptions is IME_ACTION_SEARCH and an editor action arrives.
         */
        void onInputViewSearchEvent();
    }
}
