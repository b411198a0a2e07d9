/*
 * Bottom-sheet activity that lets the user pick a province and then one of its cities, and returns
 * the pair to the caller as one string. Callers start it for a result through show. onCreate
 * builds the views, loads place.json from the assets into two parallel lists and fills the
 * province picker, then hooks province changes so they refill the city picker. setResult reads
 * both pickers' positions against the same two lists to build the returned text.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地点选择器（省、市），数据来自 assets/place.json
 */
public class PlacePickerWindow extends BaseBottomWindow {

    /**
     * 层级（调用方传入，目前都选到市）
     */
    private static final String INTENT_LEVEL = "INTENT_LEVEL";

    /**
     * 返回结果的标记,省+市
     */
    public static final String RESULT_PLACE = "RESULT_PLACE";

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    /**
     * Parallel to cities: provinces.get(i) names the province whose city names are cities.get(i).
     * loadPlaces adds to both lists in the same step, so their sizes stay equal.
     */
    private final List<String> provinces = new ArrayList<>();
    private final List<String[]> cities = new ArrayList<>();

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param level       层级
     * @param requestCode 请求码
     */
    public static void show(Activity activity, int level, int requestCode) {
        Intent intent = new Intent(activity, PlacePickerWindow.class);
        intent.putExtra(INTENT_LEVEL, level);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_place_picker);
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.window_bottom_view_title)).setText("选择地点");
        provincePicker = findViewById(R.id.place_picker_province);
        cityPicker = findViewById(R.id.place_picker_city);
    }

    @Override
    public void initData() {
        super.initData();
        loadPlaces();
        // The displayed values are cleared first so an earlier array is never indexed against the
        // new range while min and max change. The new array goes in once the range matches its
        // length.
        provincePicker.setDisplayedValues(null);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(Math.max(provinces.size() - 1, 0));
        provincePicker.setDisplayedValues(provinces.toArray(new String[0]));
        provincePicker.setValue(0);
        // Starts the city picker on the first province's cities, matching the province picker's
        // value of 0.
        showCities(0);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the picker index, which is also the index into both provinces and
                // cities.
                showCities(newVal);
            }
        });
    }

    /**
     * 城市列表随省份变化
     */
    private void showCities(int provinceIndex) {
        // An index with no city entry gives an empty list instead of an exception; this happens,
        // for example, when place.json did not load and cities is empty.
        String[] list = provinceIndex < cities.size() ? cities.get(provinceIndex) : new String[0];
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(Math.max(list.length - 1, 0));
        // With no cities the range is the single value 0 and the displayed values stay null, so
        // the picker shows a plain number and is never given an empty array.
        cityPicker.setDisplayedValues(list.length > 0 ? list : null);
        // Every province change resets the city selection to its first entry.
        cityPicker.setValue(0);
    }

    /**
     * Expects place.json to be a UTF-8 JSON array of objects, each with a string name and a cities
     * array of strings. Any exception is printed and stops the loop. The provinces parsed before
     * it stay in place, and both lists keep equal length.
     */
    private void loadPlaces() {
        try {
            InputStream in = getAssets().open("place.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream, which ends the loop, so the whole asset is
            // buffered before parsing.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject province = array.getJSONObject(i);
                JSONArray cityArray = province.getJSONArray("cities");
                String[] names = new String[cityArray.length()];
                for (int k = 0; k < names.length; k++) {
                    names[k] = cityArray.getString(k);
                }
                // Both adds run only after every city of the province has been read, so a bad
                // entry adds to neither list.
                provinces.add(province.getString("name"));
                cities.add(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the province and city names with no separator. With provinces.get(2) = "P",
     * cities.get(2) = {"C1", "C2"} and the city picker at 1, the result is "PC1". If the
     * province's city list is empty, or the city index is beyond it, the result is the province
     * name alone. An out-of-range province gives an empty string.
     */
    @Override
    protected void setResult() {
        int p = provincePicker.getValue();
        String place = p < provinces.size() ? provinces.get(p) : "";
        if (p < cities.size() && cities.get(p).length > cityPicker.getValue()) {
            place += cities.get(p)[cityPicker.getValue()];
        }
        intent = new Intent();
        intent.putExtra(RESULT_PLACE, place);
        setResult(RESULT_OK, intent);
    }
}
