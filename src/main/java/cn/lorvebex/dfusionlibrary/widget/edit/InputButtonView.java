/*
 * Shows one labelled value row: an optional header icon, a title, a tappable TextView holding the
 * value, an optional unit and a bottom line. The two-argument constructor inflates the row and
 * only reads the styled attributes into fields. onFinishInflate then looks up the child views and
 * pushes each field through its public setter, so no setter may run before it. Text size is held
 * in pixels and turned back into sp each time it is applied. Taps on the value are reported by
 * view id, and a non-empty tooltip text turns the header icon into a button that opens a bubble
 * popup.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;

/**
 * 自定义按钮控件，提供显示数据的功能
 */

public class InputButtonView extends LinearLayout {
    private Drawable iconHeaderImage;
    private String title;
    private int titleColor;
    private String unit;
    /**
     * Held in pixels; setTextSize converts it back to sp when applying it.
     */
    private float textSize;
    private int textColor;
    private boolean bold;
    private int bottomLineColor;
    private boolean editable;
    private boolean showIconHeader;
    private TextView textView_title;
    private ImageButton imageButton_icon_header;
    private TextView button_data;
    private String ballonToolTipText;
    private TextView textView_unit;
    private TextView textView_bottom_line;

    /**
     * A view built in code takes the default attributes and is then finished as an inflated one.
     */
    public InputButtonView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    /**
     * 初始化输入框的属性
     */
    public InputButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // findViewById on this view reaches them.
        inflater.inflate(R.layout.widget_input_button, this, true);

        //属性值初始化
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputButtonView);
        // getDimension returns pixels, and the 14sp default is converted to pixels too, so the
        // attribute and the default share one unit.
        textSize = typedArray.getDimension(R.styleable.InputButtonView_ib_text_size, DensityTool.sp2px(getContext(), 14));
        textColor = typedArray.getColor(R.styleable.InputButtonView_ib_text_color, Color.parseColor("#333333"));
        // getString gives null when the attribute is missing; setTitleText and setUnitText accept
        // null.
        title = typedArray.getString(R.styleable.InputButtonView_ib_title);
        titleColor = typedArray.getColor(R.styleable.InputButtonView_ib_title_color, Color.parseColor("#333333"));
        unit = typedArray.getString(R.styleable.InputButtonView_ib_unit);
        bold = typedArray.getBoolean(R.styleable.InputButtonView_ib_bold, false);
        bottomLineColor = typedArray.getColor(R.styleable.InputButtonView_ib_bottom_line_color, Color.parseColor("#d3d3d3"));
        editable = typedArray.getBoolean(R.styleable.InputButtonView_ib_editable, true);
        showIconHeader = typedArray.getBoolean(R.styleable.InputButtonView_ib_header_icon_show, false);
        iconHeaderImage = typedArray.getDrawable(R.styleable.InputButtonView_ib_header_icon);
        ballonToolTipText = typedArray.getString(R.styleable.InputButtonView_ib_ballon_tool_tip_text);

        typedArray.recycle();
    }

    /**
     * 渲染完成执行布局
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups happen here and not in the constructor, so the child fields are null until
        // this runs.
        imageButton_icon_header = findViewById(R.id.widget_input_button_icon_header);
        textView_title = findViewById(R.id.widget_input_button_title);
        button_data = findViewById(R.id.widget_input_button_content);
        textView_unit = findViewById(R.id.widget_input_button_unit);
        textView_bottom_line = findViewById(R.id.widget_input_button_bottom_line);

        setTitleText(title);
        setUnitText(unit);
        setTextSize(textSize);
        setTextColor(textColor);
        setTextBold(bold);
        setBottomLineColor(bottomLineColor);
        setEditable(editable);
        // Tooltip text applied below also shows the header icon; without it this setting stands.
        setShowIconHeader(showIconHeader);
        setIconHeaderImage(iconHeaderImage);
        // Runs after setTextSize and setTextColor, because the bubble keeps the size and color
        // current at this call.
        setBallonToolTipText(ballonToolTipText);

        // Runs after setTextColor, which also paints the title; applied earlier, the title color
        // would be overwritten.
        setTitleColor(titleColor);

    }

    /**
     * 设置输入框的值
     *
     * @param strInputValue String
     */
    public void setInputText(String strInputValue) {
        button_data.setText(strInputValue);
    }

    /**
     * 获取输入的值
     *
     * @return String
     */
    public String getInputText() {
        String strInputValue = button_data.getText().toString();
        // An empty value comes back as null, not as an empty string, so callers test for null.
        if (strInputValue.length() > 0)
            return strInputValue;

        return null;
    }

    /**
     * 设置按钮点击事件
     * @param listener  监听器
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        button_data.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the id of this InputButtonView, not of the inner TextView, so one
                // listener can tell several rows apart. A later call replaces the TextView's click
                // listener.
                listener.onClick(getId());
            }
        });
    }

    public void addButtonTextChangedListener(TextWatcher textWatcher){
        // Watchers accumulate on the value TextView; each call adds one more and none is removed
        // here.
        button_data.addTextChangedListener(textWatcher);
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
     * 设置Title文本颜色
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
        // Null or empty hides the unit with GONE, so it takes no space in the row; the old text
        // stays in the view.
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
        // The stored pixel size goes through px2sp and is set in sp, so the title, value and unit
        // share one size.
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        button_data.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        textView_unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
    }

    /**
     * 设置文字颜色
     *
     * @param textColor colorId
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textView_title.setTextColor(this.textColor);
        button_data.setTextColor(this.textColor);
        textView_unit.setTextColor(this.textColor);
    }

    /**
     * 设置是否加粗
     *
     * @param bold boolean
     */
    public void setTextBold(boolean bold) {
        this.bold = bold;
        // Only the title and unit are bolded; the value text keeps its normal weight.
        textView_title.getPaint().setFakeBoldText(this.bold);
        textView_unit.getPaint().setFakeBoldText(this.bold);
    }

    /**
     * 设置底部分割线颜色
     *
     * @param bottomLineColor colorId
     */
    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
        textView_bottom_line.setBackgroundColor(this.bottomLineColor);
    }

    /**
     * 设置是否可编辑
     *
     * @param editable boolean
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Disabling the value view also stops its click listener from firing, because a disabled
        // view performs no click.
        button_data.setEnabled(this.editable);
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
        // A null image leaves the drawable already in the button unchanged.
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
        if (bubbleText != null && bubbleText.length() > 0) {
            // Non-empty tooltip text forces the header icon to show, even when showIconHeader is
            // false; without it showIconHeader decides.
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
     * @param contentView   点击的View
     * @param contentText   文字内容
     * @param textColor     文字颜色
     * @param textSize      文字大小
     */
    private void showBubblePopup(View contentView, String contentText, int textColor, float textSize) {
        // A new popup view is inflated, without a parent, on each tap.
        View popview = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_input_bubble_popup, null);
        TextView mPopContent = popview.findViewById(R.id.widget_input_bubble_popup_content);
        mPopContent.setTextColor(textColor);
        // The size is converted with px2sp as in setTextSize, so the bubble text matches the field
        // text.
        mPopContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        mPopContent.setText(contentText);
        // Anchors the popup to the tapped icon with Gravity.BOTTOM; placement is left to
        // BubblePopupWindow.
        BubblePopupWindow.show(getContext(), contentView, popview, Gravity.BOTTOM);
    }

    /**
     * 按钮点击事件
     */
    public interface OnButtonClickListener {
        /**
         * viewId is the id of the InputButtonView whose value was tapped, which is View.NO_ID if
         * no id was set.
         */
        void onClick(int viewId);
    }
}
