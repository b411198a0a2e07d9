/*
 * Shows an optional title above a table of check boxes built from one comma-separated string of
 * options, with a set number of boxes per row. The constructor only reads attributes into fields,
 * and onFinishInflate looks up the title and table views and then applies those fields. Every
 * setter that touches those views therefore needs onFinishInflate to have run first. setValues
 * rebuilds the boxes and checkBoxArray, which getDataChecked, setDataChecked and the style setters
 * then walk, and selections go in and come out as comma-joined option texts.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;

/**
 *
 * @title 多选框容器
 */

public class CheckBoxGroupView extends LinearLayout {

    /**
     * 默认分隔符
     */
    private static String REGEX = ",";

    /**
     * 值数组
     */
    private String[] optionArray;

    /**
     * 值按钮数组
     */
    private CheckBox[] checkBoxArray;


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
     * A view built in code takes the default attributes and is then finished as an inflated one.
     */
    public CheckBoxGroupView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public CheckBoxGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 从XML中加载布局
        LayoutInflater.from(context).inflate(R.layout.widget_check_box_group, this, true);

        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxGroupView);
        this.title = typedArray.getString(R.styleable.CheckBoxGroupView_cg_title);
        // Defaults to one box per row; the value must stay above zero because drawTableLayout
        // divides by it.
        this.columnNumber = typedArray.getInt(R.styleable.CheckBoxGroupView_cg_column_number, 1);
        this.values = typedArray.getString(R.styleable.CheckBoxGroupView_cg_values);
        this.editable = typedArray.getBoolean(R.styleable.CheckBoxGroupView_cg_editable, true);
        // The size is kept in pixels: getDimension resolves the attribute to px and the 14sp
        // default is converted to px to match, while every later use turns it back to sp through
        // DensityTool.px2sp.
        this.textSize = typedArray.getDimension(R.styleable.CheckBoxGroupView_cg_text_size, DensityTool.sp2px(getContext(), 14));
        this.textColor = typedArray.getColor(R.styleable.CheckBoxGroupView_cg_text_color, Color.parseColor("#333333"));
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 根据View的ID找到View对象
        this.textView_title = findViewById(R.id.widget_check_box_group_title);
        this.tableLayout = findViewById(R.id.widget_check_box_group_table);

        // 设置初始值
        setTitleText(this.title);
        // Boxes are drawn before size and color are applied, so the setters below reach the new
        // boxes as well as the title.
        setValues(this.values);
        setTextSize(this.textSize);
        setTextColor(this.textColor);
        // The check boxes were already enabled or disabled by setStyle from the constructor value,
        // so this call sets the same state again.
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
     * 设置值
     */
    public void setValues(String values){
        // A null or empty string leaves the current boxes, their checked state and checkBoxArray
        // as they were. The split keeps empty items between commas, so "a,,b" gives three boxes,
        // one with no text.
        if (values != null && values.length() > 0) {
            optionArray = values.split(REGEX);
            // A new array replaces the old one, so earlier checks are gone; getTableRow fills each
            // slot by its overall index.
            checkBoxArray = new CheckBox[optionArray.length];
            // Rows of an earlier call are removed first, so only the new boxes show.
            tableLayout.removeAllViews();
            drawTableLayout(columnNumber);
        }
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

    private TableRow getTableRow(int rowIndex, int columnNumber, String[] dataArray){

        TableRow tableRow = new TableRow(getContext());

        int columns = 0;
        // Only the last row can be short: for row 2 of 7 options in 3 columns, 3*3 = 9 exceeds 7,
        // so it holds 7 - 6 = 1 box.
        if ((rowIndex + 1) * columnNumber > dataArray.length) {
            columns = dataArray.length - rowIndex * columnNumber;
        }else {
            columns = columnNumber;
        }

        for(int i = 0; i < columns; i ++){
            CheckBox checkBox = new CheckBox(getContext());
            setStyle(checkBox);
            checkBox.setText(dataArray[rowIndex*columnNumber + i]);
            tableRow.addView(checkBox);
            // The flat index keeps checkBoxArray in the same order as optionArray, which fixes the
            // order of getDataChecked's output.
            checkBoxArray[rowIndex*columnNumber + i] = checkBox;
        }

        return tableRow;
    }

    /**
     * 获取已选中数据
     */
    public String getDataChecked(){

        // Stays null, not an empty string, when there are no boxes or none is checked.
        String data = null;

        if (checkBoxArray != null && checkBoxArray.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CheckBox checkBox : checkBoxArray) {
                if (checkBox.isChecked()) {
                    stringBuilder.append(checkBox.getText());
                    stringBuilder.append(REGEX);
                }
            }
            if (stringBuilder.length() > 0) {
                // Each checked text is followed by a separator, so the last one is cut off:
                // checked "a" and "c" build "a,c," and return "a,c".
                data = stringBuilder.substring(0, stringBuilder.lastIndexOf(REGEX));
            }
        }

        return data;
    }

    /**
     * 设置默认选中的值
     */
    public void setDataChecked(String data){
        if (checkBoxArray == null) {
            return;
        }
        // A non-empty string only adds checks: each listed text checks every box with that exact
        // text, and boxes not listed keep their state. Only null or an empty string clears all
        // boxes.
        if (data != null && data.length() > 0) {
            String[] dataArray = data.split(REGEX);
            for (String dataChecked : dataArray) {
                for (CheckBox checkBox : checkBoxArray) {
                    if (dataChecked.equals(checkBox.getText())) {
                        checkBox.setChecked(true);
                    }
                }
            }
        }else {
            for (CheckBox checkBox : checkBoxArray) {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * 设置按钮样式
     */
    private void setStyle(CheckBox checkBox){
        // 设置按钮图标
        checkBox.setButtonDrawable(R.drawable.selector_widget_check_box);
        // 文本垂直居中
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        // 设置内边距
        checkBox.setPadding(10, 5, 30, 5); // left, top, right, bottom
        // 文本颜色
        checkBox.setTextColor(textColor);
        // 文本大小
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
        // 初始化是否可编辑
        checkBox.setEnabled(editable);
    }

    /**
     * 设置是否可点击
     */
    public void setEditable(boolean editable){
        // The flag is stored so that boxes made by a later setValues get it through setStyle.
        this.editable = editable;
        if (checkBoxArray != null) {
            for (CheckBox checkBox : checkBoxArray) {
                checkBox.setEnabled(this.editable);
            }
        }
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textSize) {
        // The argument is in pixels, like the attribute value, and is converted to sp for the
        // title and every box.
        this.textSize = textSize;
        this.textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), this.textSize));
        if (checkBoxArray != null) {
            for (CheckBox checkBox : checkBoxArray) {
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityTool.px2sp(getContext(), textSize));
            }
        }
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textView_title.setTextColor(this.textColor);
        if (checkBoxArray != null) {
            for (CheckBox checkBox : checkBoxArray) {
                checkBox.setTextColor(this.textColor);
            }
        }
    }

}
