/*
 * Keeps a 24-hour TimePicker from the window_time_picker layout, starts it on an hour and minute
 * given as strings, and mirrors the wheel's current value in the package-visible hour and minute
 * fields. init parses the strings, then initWidget finds the picker, sets its time and recolours
 * its wheels, and then initAction attaches the change listener. TimePickerWindow reads hour and
 * minute directly when it builds its result. bindView does nothing, so the time comes only from
 * init.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseView;
import cn.lorvebex.dfusionlibrary.window.base.model.Entry;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 时间选择控件
 */
public class TimePickerView extends BaseView<List<Entry<Integer, String>>> {

    private TimePicker vTimePicker;

    TimePickerView(Activity context, Resources resources) {
        super(context, resources);
    }

    /**
     * Current time on the wheel: hour is 0 to 23 because the picker is in 24-hour mode. Set by
     * init and by the change listener.
     */
    int hour;
    int minute;

    /**
     * Integer.valueOf throws NumberFormatException on null or non-numeric text; "8" and "5" give 8
     * and 5. The fields must be set before initWidget, because initWidget copies them into the
     * picker.
     */
    final void init(String hour, String minute){
        this.hour = Integer.valueOf(hour);
        this.minute = Integer.valueOf(minute);
        this.initWidget();
        this.initAction();
    }

    private void initWidget() {
        this.vTimePicker = (TimePicker) findViewById(R.id.time_picker);
        // 24-hour mode keeps the hour in the same 0 to 23 range as Calendar.HOUR_OF_DAY, which
        // TimePickerWindow uses for its default.
        this.vTimePicker.setIs24HourView(true);
        // The wheels start on the given time, the same one setResult returns if they are not turned.
        this.vTimePicker.setHour(this.hour);
        this.vTimePicker.setMinute(this.minute);
        this.setTimePickerTextColour(vTimePicker);
    }

    private void initAction() {
        this.vTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Keeps the fields in step with each turn of a wheel, so the result reflects the
                // last value shown.
                TimePickerView.this.hour = hourOfDay;
                TimePickerView.this.minute = minute;
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent; BaseView keeps the view in convertView.
        this.convertView = inflater.inflate(R.layout.window_time_picker,null);
        return convertView;
    }

    @Override
    public void bindView(List<Entry<Integer, String>> list) {
    }


    private void setTimePickerTextColour(TimePicker timePicker)
    {
        // The number wheels inside TimePicker have framework ids, so they are resolved through the
        // system resources rather than the app's own. getIdentifier returns 0 when no such id
        // exists.
        Resources systemResources = Resources.getSystem();

        int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");

        int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");

        int ampmNumberPickerId = systemResources.getIdentifier("amPm", "id", "android");

        NumberPicker hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
        NumberPicker ampmNumberPicker = timePicker.findViewById(ampmNumberPickerId);

        setNumberPickerTextColour(hourNumberPicker);
        setNumberPickerTextColour(minuteNumberPicker);
        // In 24-hour mode the amPm wheel may not be found; the null check in
        // setNumberPickerTextColour covers that.
        setNumberPickerTextColour(ampmNumberPicker);
    }

    private void setNumberPickerTextColour(NumberPicker numberPicker)
    {
        if (numberPicker == null)
            return;
        final int count = numberPicker.getChildCount();
        // The same orange from android.R.color.holo_orange_dark is applied to every wheel passed
        // in.
        final int color = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
        for (int i = 0; i < count; i++) {
            try {
                // 通过反射修改选择轮的画笔颜色
                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                // mSelectorWheelPaint is private to NumberPicker, so it must be made accessible
                // first. If the field does not exist, getDeclaredField throws, the catch prints
                // the trace, and the wheel keeps its default colour.
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                // Redraws the wheel so the new paint colour shows at once.
                numberPicker.invalidate();
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


}
