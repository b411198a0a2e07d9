/*
 * Bottom window that lists the lines of assets/nationality.txt. initData reads its non-blank,
 * trimmed lines into nationalities and shows them in a ListView. Tapping a row stores it in
 * selected and calls onForwardClick, so setResult returns it under RESULT_NATIONALIT with
 * RESULT_OK and the window closes. The forward button is hidden, so tapping a row is the only way
 * to return a value; return closes with no result.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 民族选择器（56 个民族），数据来自 assets/nationality.txt，点选即返回
 */
public class NationalityPickerWindow extends BaseBottomWindow {

    /**
     * 返回结果的标记,已选择的民族
     */
    public static final String RESULT_NATIONALIT = "RESULT_NATIONALIT";

    private ListView listView;
    private final List<String> nationalities = new ArrayList<>();
    private String selected;

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param requestCode 请求码
     */
    public static void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NationalityPickerWindow.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_nationality_picker);
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.window_bottom_view_title)).setText("选择民族");
        // INVISIBLE hides the button but keeps its space in the title bar.
        findViewById(R.id.window_bottom_view_forward).setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.nationality_picker_list);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // The file is read as UTF-8 explicitly, so non-ASCII names decode the same whatever
            // the platform's default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("nationality.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    nationalities.add(line.trim());
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is built on the same nationalities list, so list positions match its
        // indexes.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nationalities));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position indexes nationalities directly.
                selected = nationalities.get(position);
                onForwardClick(view);
            }
        });
    }

    @Override
    protected void setResult() {
        // A fresh Intent means only the selection is returned.
        intent = new Intent();
        intent.putExtra(RESULT_NATIONALIT, selected);
        setResult(RESULT_OK, intent);
    }
}
