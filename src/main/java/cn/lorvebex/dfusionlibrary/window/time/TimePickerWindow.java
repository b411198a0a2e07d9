/*
 * Bottom-window activity that lets the user pick a time and returns it as zero-padded "HH:mm"
 * text. show turns the caller's time string into hour and minute extras and starts this activity
 * for a result. onCreate then runs initView, initData and initEvent in that order, and initData
 * passes the extras to TimePickerView.init on the UI thread. setResult reads the view's current
 * hour and minute and returns them under RESULT_INTENT_TIME with RESULT_OK.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvebex.dfusionlibrary.window.base.BaseViewBottomWindow;
import cn.lorvebex.dfusionlibrary.window.base.model.Entry;

import java.util.Calendar;
import java.util.List;

/**
 * 时间选择器
 *
 */
public class TimePickerWindow extends BaseViewBottomWindow<List<Entry<Integer, String>>, TimePickerView> {

    /**
     * 标记
     */
    private static final String TAG = "TimePickerWindow";
    /**
     * 已选择的时间(时)
     */
    private static final String INTENT_SELECTED_TIME_HOUR = "INTENT_SELECTED_TIME_HOUR";
    /**
     * 已选择的时间(分)
     */
    private static final String INTENT_SELECTED_TIME_MINUTE = "INTENT_SELECTED_TIME_MINTUE";

    /**
     * 返回结果的标记,已选择的时间值
     */
    public static final String RESULT_INTENT_TIME = "RESULT_INTENT_TIME";

    /**
     * 已选择的时间(时)
     */
    private String hour;
    /**
     * 已选择的时间(分)
     */
    private String minute;

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param selectDate  已选择的时间
     * @param requestCode 请求码
     */
    public static void show(Activity activity, String selectDate, int requestCode) {
        Intent intent = new Intent(activity, TimePickerWindow.class);

        // A null or blank value falls back to the current time, unpadded, e.g. 9:05 becomes "9:5".
        if (selectDate == null || selectDate.trim().length() == 0) {
            Calendar calendar = Calendar.getInstance();
            selectDate = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        }

        // selectDate must contain a colon, since temp[1] is read below. One leading zero is
        // removed from each part, so "08:05" becomes "8" and "5", while "0" stays "0" because of
        // the length check.
        String[] temp = selectDate.trim().split(":");
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].length() > 1 && temp[i].startsWith("0")) {
                temp[i] = temp[i].substring(1);
            }
        }

        intent.putExtra(INTENT_SELECTED_TIME_HOUR, temp[0]);
        intent.putExtra(INTENT_SELECTED_TIME_MINUTE, temp[1]);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public void initView() {
        super.initView();

    }

    @Override
    protected TimePickerView createView() {
        return new TimePickerView(context, getResources());
    }

    @Override
    public String getReturnName() {
        return null;
    }

    @Override
    public String getTitleName() {
        return "选择时间";
    }

    @Override
    public String getForwardName() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        this.intent = this.getIntent();
        this.hour = this.intent.getStringExtra(INTENT_SELECTED_TIME_HOUR);
        this.minute = this.intent.getStringExtra(INTENT_SELECTED_TIME_MINUTE);

        // init changes views, so it is posted to the UI thread with runUiThread.
        runThread("TimePickerWindowinitData", new Runnable() {
            @Override
            public void run() {
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerView.init(hour,minute);
                    }
                });
            }
        });
    }


    @Override
    protected void setResult() {
        this.intent = new Intent();
        StringBuilder builder = new StringBuilder();
        // Single digits get a leading zero: hour 8 and minute 5 give "08:05", and 14:30 stays
        // "14:30".
        builder.append(containerView.hour > 9 ? "" : "0").append(containerView.hour).append(":").append(containerView.minute > 9 ? "" : "0").append(containerView.minute);

        this.intent.putExtra(RESULT_INTENT_TIME, builder.toString());
        // Calls Activity's setResult(int, Intent), not this no-argument override.
        this.setResult(RESULT_OK, intent);
    }


}
