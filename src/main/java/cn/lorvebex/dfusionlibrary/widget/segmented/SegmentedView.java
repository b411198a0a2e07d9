/*
 * Shows a tab-like selector of two or three text segments, each with an underline, inflated from
 * widget_segmented in the constructor. The constructor reads texts, size, colors and the starting
 * index from attributes. onFinishInflate then finds the child views, fills them, hides the third
 * segment when its text is blank, applies the selection and attaches click handlers. A click on a
 * segment that is not already selected updates selectedIndex, recolors texts and underlines
 * through setSelectedIndex, and notifies the listener. setSelectedIndex is where the normal and
 * selected colors reach the texts.
 */
package cn.lorvebex.dfusionlibrary.widget.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;

public class SegmentedView extends LinearLayout {
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;

    private TextView mBottomLine1;
    private TextView mBottomLine2;
    private TextView mBottomLine3;

    private float textSize;
    private int textColor;
    private int textColorSelected;

    /**
     * Zero-based highlighted segment; clicks set 0, 1 or 2, while the attribute value is used as
     * given.
     */
    private int selectedIndex;

    private String text1;
    private String text2;
    private String text3;

    /**
     * Receives the new index after a click changes the selection; it is not called for a click on
     * the current segment or for the initial selection applied during inflation.
     */
    public interface OnSegmentedChangeListener {
        void onSegmentedChange(int selectedIndex);
    }

    private OnSegmentedChangeListener listener;

    public void setOnSegmentedChangeListener(OnSegmentedChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The delegated constructor has already inflated the layout, and onFinishInflate is called by
     * hand because no XML inflation triggers it for a view built in code; without it the view
     * fields stay null and no click handlers exist. With null attrs every attribute takes its
     * default, so all three texts are null and the third segment is hidden.
     */
    public SegmentedView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public SegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_segmented, this, true);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SegmentedView);
        // getDimensionPixelSize gives a whole-pixel size; setTextSize later converts it back to
        // sp.
        textSize = t.getDimensionPixelSize(R.styleable.SegmentedView_sv_text_size, DensityTool.sp2px(getContext(), 14));
        textColor = t.getColor(R.styleable.SegmentedView_sv_text_color, Color.parseColor("#333333"));
        selectedIndex = t.getInteger(R.styleable.SegmentedView_sv_selected_index, 0);
        text1 = t.getString(R.styleable.SegmentedView_sv_text_first);
        text2 = t.getString(R.styleable.SegmentedView_sv_text_second);
        text3 = t.getString(R.styleable.SegmentedView_sv_text_third);
        textColorSelected = t.getColor(R.styleable.SegmentedView_sv_text_color_selected, Color.parseColor("#3a9aff"));
        t.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBottomLine1 = findViewById(R.id.wideget_segmented_line1);
        mBottomLine2 = findViewById(R.id.wideget_segmented_line2);
        mBottomLine3 = findViewById(R.id.wideget_segmented_line3);
        mTextView1 = findViewById(R.id.wideget_segmented_text1);
        mTextView2 = findViewById(R.id.wideget_segmented_text2);
        mTextView3 = findViewById(R.id.wideget_segmented_text3);
        TextView vLine3 = findViewById(R.id.wideget_segmented_vline3);
        RelativeLayout layout3 = findViewById(R.id.wideget_segmented_layout3);
        // A null, empty or whitespace-only third text hides both its divider and its container,
        // leaving two segments; the first two are always shown.
        if (this.text3 == null || this.text3.trim().length() == 0) {
            vLine3.setVisibility(GONE);
            layout3.setVisibility(GONE);
        }
        // 填充每个textview的值
        setTextViewText(mTextView1, this.text1);
        setTextViewText(mTextView2, this.text2);
        setTextViewText(mTextView3, this.text3);
        setTextSize(this.textSize);
        setTextColor(this.textColor);
        // Both color fields must be set before setSelectedIndex, since only setSelectedIndex
        // applies them to the texts.
        setTextColorSelected(this.textColorSelected);
        setSelectedIndex(selectedIndex);
        mTextView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the selected segment returns early, so the listener only hears real
                // changes.
                if (selectedIndex == 0) return;
                selectedIndex = 0;
                setSelectedIndex(selectedIndex);
                if (listener != null) listener.onSegmentedChange(selectedIndex);
            }
        });
        mTextView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex == 1) return;
                selectedIndex = 1;
                setSelectedIndex(selectedIndex);
                if (listener != null) listener.onSegmentedChange(selectedIndex);
            }
        });
        mTextView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex == 2) return;
                selectedIndex = 2;
                setSelectedIndex(selectedIndex);
                if (listener != null) listener.onSegmentedChange(selectedIndex);
            }
        });
    }

    private void setTextViewText(TextView t, String text) {
        t.setText(text);
    }

    private void setTextSize(float size) {
        this.textSize = size;
        mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        mTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
    }

    private void setTextColor(int color) {
        // Only stores the color; the texts receive it when setSelectedIndex runs.
        this.textColor = color;
    }

    private void setTextColorSelected(int color) {
        this.textColorSelected = color;
        // All three underlines share the selected color; their visibility, not their color, marks
        // the active segment.
        mBottomLine1.setBackgroundColor(this.textColorSelected);
        mBottomLine2.setBackgroundColor(this.textColorSelected);
        mBottomLine3.setBackgroundColor(this.textColorSelected);
    }

    private void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (selectedIndex == 0) {
            mBottomLine1.setVisibility(VISIBLE);
            mBottomLine2.setVisibility(GONE);
            mBottomLine3.setVisibility(GONE);
            mTextView1.setTextColor(this.textColorSelected);
            mTextView2.setTextColor(this.textColor);
            mTextView3.setTextColor(this.textColor);
        } else if (selectedIndex == 1) {
            mBottomLine1.setVisibility(GONE);
            mBottomLine2.setVisibility(VISIBLE);
            mBottomLine3.setVisibility(GONE);
            mTextView1.setTextColor(this.textColor);
            mTextView2.setTextColor(this.textColorSelected);
            mTextView3.setTextColor(this.textColor);
        } else {
            // Any index other than 0 or 1 lands here, so an attribute value such as 5 or -1
            // highlights the third segment.
            mBottomLine1.setVisibility(GONE);
            mBottomLine2.setVisibility(GONE);
            mBottomLine3.setVisibility(VISIBLE);
            mTextView1.setTextColor(this.textColor);
            mTextView2.setTextColor(this.textColor);
            mTextView3.setTextColor(this.textColorSelected);
        }
    }
}
