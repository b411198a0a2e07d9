/*
 * Combines an EditText and a character counter TextView into a multi-line input, inflated from
 * widget_multi_line_text into this LinearLayout. The constructor reads styled attributes into
 * fields, and onFinishInflate inflates the children and then applies those fields to them, so
 * every setter needs that inflation to have run first. A TextWatcher sends each edit through
 * textChanged, which trims input past the limit and refreshes the counter. Without a length
 * attribute the limit is -1, the counter is hidden and edits pass through untouched.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;

public class MultiLineTextView extends LinearLayout {
    private EditText mEditText;
    private TextView mTextView;
    private float inputTextSize;
    private float countTextSize;
    private float lineSpacingExtra;
    private float inputPadding;
    private int inputTextColor;
    private int countTextColor;
    private boolean enable;
    /**
     * Maximum character count; the default -1, or any value below 1, turns off both trimming and
     * the counter.
     */
    private Integer limitLength;

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only copies attributes into fields, because the child views do not exist until
     * onFinishInflate; sizes and padding are returned in pixels.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MultiLineTextView);
        inputTextSize = t.getDimension(R.styleable.MultiLineTextView_ml_text_size, DensityTool.sp2px(context, 14));
        countTextSize = t.getDimension(R.styleable.MultiLineTextView_ml_count_text_size, DensityTool.sp2px(context, 11));
        inputTextColor = t.getColor(R.styleable.MultiLineTextView_ml_text_color, Color.parseColor("#333333"));
        countTextColor = t.getColor(R.styleable.MultiLineTextView_ml_count_text_color, Color.parseColor("#666666"));
        inputPadding = t.getDimension(R.styleable.MultiLineTextView_ml_padding, DensityTool.dip2px(context, 5));
        enable = t.getBoolean(R.styleable.MultiLineTextView_ml_enable, true);
        lineSpacingExtra = t.getDimension(R.styleable.MultiLineTextView_ml_vertical_spacing, DensityTool.dip2px(context, 5));
        limitLength = t.getInteger(R.styleable.MultiLineTextView_ml_text_length, -1);
        t.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are inflated here, so the widget is only set up when onFinishInflate runs,
        // which happens for the XML-inflated two-argument constructor.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_multi_line_text, this, true);
        mEditText = findViewById(R.id.widget_multi_line_edit);
        mTextView = findViewById(R.id.widget_multi_line_count);
        // 初始化数据
        setInputTextSize(inputTextSize);
        setInputTextColor(inputTextColor);
        setCountTextSize(countTextSize);
        setCountTextColor(countTextColor);
        setLineSpacingExtra(lineSpacingExtra);
        setInputPadding(inputPadding);
        setCount(mEditText.getText().length(), limitLength);
        setEnable(enable);
        // setCount writes nothing for a limit below 1, so the counter is hidden rather than left
        // without a count.
        if (limitLength < 1) {
            mTextView.setVisibility(GONE);
        }
        // 监听输入的变化
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanged(s);
            }
        });
    }

    private void textChanged(Editable s){
        if (s == null || limitLength < 1) return;
        // When a keystroke pushes the length one past the limit, the final character is removed;
        // with limit 10, typing an 11th character at the end leaves 10. Deleting from the Editable
        // inside afterTextChanged re-enters the watcher, which then sees a length within the
        // limit.
        if (s.length() > limitLength) {
            s.delete(s.length() - 1, s.length());
        }
        setCount(s.length(), limitLength);
    }

    public void setText(String text) {
        mEditText.setText(text);
        textChanged(mEditText.getText());
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public TextView getTextView() {
        return this.mTextView;
    }

    private void setInputTextSize(float size) {
        this.inputTextSize = size;
        // The stored size is in pixels, so it is converted back to sp before being applied with
        // COMPLEX_UNIT_SP.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), inputTextSize));
    }

    private void setCountTextSize(float size) {
        this.countTextSize = size;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), countTextSize));
    }

    private void setInputTextColor(int color) {
        mEditText.setTextColor(color);
    }

    private void setCountTextColor(int color) {
        mTextView.setTextColor(color);
    }

    private void setLineSpacingExtra(float lineSpacingExtra) {
        // Adds the extra spacing in pixels with multiplier 1; zero or negative keeps the
        // EditText's own spacing.
        if (lineSpacingExtra > 0)
            mEditText.setLineSpacing(lineSpacingExtra, 1);
    }

    private void setInputPadding(float padding) {
        if (padding > 0) {
            mEditText.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            // The counter gets only right and bottom padding, so it lines up with the EditText's
            // inner edge.
            mTextView.setPadding(0, 0, (int) padding, (int) padding);
        }
    }

    private void setCount(int len, int totalLength) {
        // Shows the length over the limit, e.g. 7 and 140 give "7/140".
        if (totalLength > 0)
            mTextView.setText(String.format("%d/%d", len, totalLength));
    }

    private void setEnable(boolean enabled) {
        this.enable = enabled;
        mEditText.setEnabled(enable);
    }
}
