/*
 * Shows an optional title above a table of radio buttons built from comma-separated option texts,
 * a given number per row, and lets one of them be chosen. The constructor reads attributes into
 * fields, and onFinishInflate applies them once the title and table views are found; the setters
 * dereference those views, so they need that step first. The buttons sit in separate table rows
 * rather than in one radio group. Each button's click listener therefore enforces the single
 * choice itself and then reports the pick to an OnRadioGroupViewListener, while setDataChecked and
 * getDataChecked exchange the selection as the option text.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;

import java.util.List;

/**
 *
 * @title 单选按钮容器
 */

public class RadioGroupView extends LinearLayout {

    /**
     * 值数组
     */
    private String[] optionArray;

    /**
     * 值按钮数组
     */
    private RadioButton[] radioButtonArray;

    /**
     * Title
     */
    private String title;

    /**
     * 列的数量
     */
    private int columnNumber;

    /**
     * 值
     */
    private String values;

    /**
     * 是否可编辑
     */
    private boolean editable;

    /**
     * 字体大小
     */
    private float textSize;

    /**
     * 字体颜色
     */
    private int textColor;

    /**
     * Title TextView
     */
    private TextView textView_title;

    /**
     * TableLayout
     */
    private TableLayout tableLayout;

    /**
     * 选中监听
     */
    private OnRadioGroupViewListener onRadioGroupViewListener;

    /**
     * A view built in code takes the default attributes and is then finished as an inflated one.
     */
    public RadioGroupView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public RadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 从XML中加载布局
        LayoutInflater.from(context).inflate(R.layout.widget_radio_group, this, true);

        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupView);
        this.title = typedArray.getString(R.styleable.RadioGroupView_rg_title);
        // Defaults to one button per row; drawTableLayout divides by this value, so it must be
        // above zero.
        this.columnNumber = typedArray.getInt(R.styleable.RadioGroupView_rg_column_number, 1);
        this.values = typedArray.getString(R.styleable.RadioGroupView_rg_values);
        this.editable = typedArray.getBoolean(R.styleable.RadioGroupView_rg_editable, true);
        // getDimension yields pixels, so the 14sp default is converted to px too; px2sp turns the
        // value back to sp whenever a size is applied.
        this.textSize = typedArray.getDimension(R.styleable.RadioGroupView_rg_text_size, DensityTool.sp2px(getContext(), 14));
        this.textColor = typedArray.getColor(R.styleable.RadioGroupView_rg_text_color, Color.parseColor("#333333"));
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 根据View的ID找到View对象
        this.textView_title = findViewById(R.id.widget_radio_group_title);
        this.tableLayout = findViewById(R.id.widget_radio_group_table);

        // 设置初始值
        setTitleText(this.title);
        // Buttons are created before size and color are applied, so those setters reach the
        // buttons as well as the title.
        setValues(this.values);
        setTextSize(this.textSize);
        setTextColor(this.textColor);
        // Buttons already got the enabled state from setStyle, so this call sets the same state
        // again.
        setEditable(this.editable);
    }

    /**
     * 设置Title
     */
    public void setTitleText(String title){
        if (title != null && title.length() > 0) {
            textView_title.setText(title);
            textView_title.setVisibility(VISIBLE);
        }else {
            textView_title.setVisibility(GONE);
        }
    }

    /**
     * 设置值，以逗号分隔
     */
    public void setValues(String values) {
        if (values != null && values.length() > 0) {
            // Null or empty input keeps the current buttons; otherwise a fresh radioButtonArray
            // drops any earlier selection.
            optionArray = values.split(",");
            radioButtonArray = new RadioButton[optionArray.length];
            // Rows of an earlier call are removed first, so only the latest buttons show.
            tableLayout.removeAllViews();
            drawTableLayout(columnNumber);
        }
    }

    /**
     * 设置值，列数为列表长度
     */
    public void setValues(List<String> values){
        // All items go in one row, since the column count becomes the list size.
        this.columnNumber = values.size();
        // The list replaces any values already held: existing "a" plus list [b, c] gives "b,c".
        // An empty list, like an empty string, draws nothing and leaves the rows as they are.
        this.values = "";
        for (int i = 0; i < values.size(); i++ ) {
            if (this.values.length() > 0) {
                this.values = this.values + ",";
            }
            this.values = this.values + values.get(i);
        }
        setValues(this.values);
    }

    /**
     * 设置值及列数
     */
    public void setValues(String values, int columnNumber){
        // The count is stored before drawing because drawTableLayout reads it; zero with non-empty
        // values makes the row calculation throw ArithmeticException.
        this.columnNumber = columnNumber;
        setValues(values);
    }

    private void drawTableLayout(int columnNumber){
        // 计算需要显示的行数
        int lastRowColumns = optionArray.length % columnNumber;
        int rowNumber = optionArray.length / columnNumber;
        if (lastRowColumns != 0) {
            rowNumber = rowNumber + 1;
        }

        for (int i = 0; i < rowNumber; i++) {
            TableRow tableRow = getTableRow(i, columnNumber, optionArray);
            tableLayout.addView(tableRow);
        }
    }

    private TableRow getTableRow(final int rowIndex, final int columnNumber, final String[] dataArray){

        TableRow tableRow = new TableRow(getContext());

        int columns = 0;
        // Only the last row can be short: for row 2 of 5 options in 2 columns, 3*2 = 6 exceeds 5,
        // so it holds 5 - 4 = 1 button.
        if ((rowIndex + 1) * columnNumber > dataArray.length) {
            columns = dataArray.length - rowIndex * columnNumber;
        }else {
            columns = columnNumber;
        }

        for(int i = 0; i < columns; i ++){
            RadioButton radioButton = new RadioButton(getContext());
            setStyle(radioButton);
            radioButton.setText(dataArray[rowIndex*columnNumber + i]);
            // This is the column within the row, not the option's overall position: with 2 columns
            // the fifth option reports 0.
            final int column = i; // 当前列索引
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消所有的状态
                    for (RadioButton radioButton : radioButtonArray) {
                        // The buttons share no RadioGroup, so single choice comes from clearing
                        // every button in the current radioButtonArray before the clicked one is
                        // checked.
                        radioButton.setChecked(false);
                    }

                    // 设置选中状态
                    RadioButton radioButtonChecked = (RadioButton) v;
                    // The loop above also cleared the clicked button, so it is checked again here.
                    radioButtonChecked.setChecked(true);

                    if (onRadioGroupViewListener != null) {
                        // The listener is reached only from clicks; setDataChecked changes the
                        // checks without calling it.
                        onRadioGroupViewListener.onRadioGroupViewChanged(RadioGroupView.this, radioButtonChecked, column);
                    }
                }
            });
            tableRow.addView(radioButton);

            // The flat index keeps radioButtonArray in the same order as optionArray.
            radioButtonArray[rowIndex*columnNumber + i] = radioButton;
        }

        return tableRow;
    }

    /**
     * 获取已选中数据
     */
    public String getDataChecked(){

        String data = null;
        if (radioButtonArray != null && radioButtonArray.length > 0) {
            for (RadioButton radioButton : radioButtonArray) {
                if (radioButton.isChecked()){
                    // There is no break, so if several buttons are checked the last one in option
                    // order is returned; the result is null when none is checked.
                    data = radioButton.getText().toString();
                }
            }
        }

        return data;
    }

    /**
     * 设置默认选中的值
     */
    public void setDataChecked(String data){
        // A null string changes nothing, while an empty string clears every button, since no text
        // can match it.
        if (data != null && radioButtonArray != null) {
            for (RadioButton radioButton : radioButtonArray) {
                // Every button whose text equals the string is checked and all others cleared, so
                // duplicate option texts leave more than one button checked.
                if (data.length() > 0 && data.equals(radioButton.getText())) {
                    radioButton.setChecked(true);
                }else {
                    radioButton.setChecked(false);
                }
            }
        }
    }

    /**
     * 设置按钮样式
     */
    private void setStyle(RadioButton radioButton){
        // 设置按钮图标
        radioButton.setButtonDrawable(R.drawable.selector_widget_radio_button);
        // 文本垂直居中
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        // 设置内边距
        radioButton.setPadding(10, 10, 30, 10); // left, top, right, bottom
        // 文本颜色
        radioButton.setTextColor(textColor);
        // 文本大小
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        // 初始化是否可编辑
        radioButton.setEnabled(editable);
    }

    /**
     * 设置是否可点击
     */
    public void setEditable(boolean editable){
        // The flag is stored so that buttons made by a later setValues get it through setStyle.
        this.editable = editable;
        if (this.radioButtonArray != null) {
            for (RadioButton radioButton : this.radioButtonArray) {
                radioButton.setEnabled(this.editable);
            }
        }
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textSize) {
        // The argument is in pixels, like the attribute, and is converted to sp for the title and
        // each button.
        this.textSize = textSize;
        this.textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        if (this.radioButtonArray != null) {
            for (RadioButton radioButton : this.radioButtonArray) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
            }
        }
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textView_title.setTextColor(this.textColor);
        if (this.radioButtonArray != null) {
            for (RadioButton radioButton : this.radioButtonArray) {
                radioButton.setTextColor(this.textColor);
            }
        }
    }

    /**
     * 设置选中监听
     */
    public void setOnRadioGroupViewListener(OnRadioGroupViewListener onRadioGroupViewListener){
        // Replaces any earlier listener; null stops notifications, because the click handler
        // checks for it.
        this.onRadioGroupViewListener = onRadioGroupViewListener;
    }

}
