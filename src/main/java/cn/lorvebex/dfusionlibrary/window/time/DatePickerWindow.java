/*
 * Bottom-sheet activity that shows a date picker preset to a date from the caller and returns the
 * chosen day as text. show turns a null date into the current time and sends the date as epoch
 * milliseconds. initData reads that value back from the inherited intent field and sets the
 * picker. setResult rebuilds a date from the picker's year, month and day.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器，返回 yyyy-MM-dd
 */
public class DatePickerWindow extends BaseBottomWindow {

    /**
     * 已选择的日期（毫秒）
     */
    private static final String INTENT_SELECTED_DATE = "INTENT_SELECTED_DATE";
    /**
     * 显示类型（调用方传入，目前都显示年月日）
     */
    private static final String INTENT_TYPE = "INTENT_TYPE";

    /**
     * 返回结果的标记,已选择的日期
     */
    public static final String RESULT_DATE_DETAIL = "RESULT_DATE_DETAIL";

    private DatePicker datePicker;

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param selectDate  已选择的日期，为空时为今天
     * @param requestCode 请求码
     */
    public static void show(Activity activity, Date selectDate, int requestCode) {
        // Shorthand for the four-argument form, with type 0.
        show(activity, selectDate, 0, requestCode);
    }

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param selectDate  已选择的日期，为空时为今天
     * @param type        显示类型
     * @param requestCode 请求码
     */
    public static void show(Activity activity, Date selectDate, int type, int requestCode) {
        Intent intent = new Intent(activity, DatePickerWindow.class);
        // Only the long millisecond value goes into the extra, so the window never shares the
        // caller's Date object.
        intent.putExtra(INTENT_SELECTED_DATE, (selectDate == null ? new Date() : selectDate).getTime());
        intent.putExtra(INTENT_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_date_picker);
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.window_bottom_view_title)).setText("选择日期");
        datePicker = findViewById(R.id.date_picker);
    }

    @Override
    public void initData() {
        super.initData();
        Calendar calendar = Calendar.getInstance();
        // If the extra is absent the picker starts at the current time. Calendar months are
        // 0-based, as DatePicker.updateDate expects, so they pass through unchanged.
        calendar.setTimeInMillis(intent.getLongExtra(INTENT_SELECTED_DATE, System.currentTimeMillis()));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }


    @Override
    protected void setResult() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the date built here is midnight of the chosen day in the
        // default time zone and carries no clock time. getMonth is 0-based, like Calendar.set.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        intent = new Intent();
        intent.putExtra(RESULT_DATE_DETAIL, DateTimeTool.parseDateString(calendar.getTime()));
        setResult(RESULT_OK, intent);
    }
}
