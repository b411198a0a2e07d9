/*
 * Shows the About screen with a resource title and fills the version text view with the app's
 * version name read through DeviceTool.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.obstructivesleepapneaadult.R;

/**
 * 关于我们
 */

public class SettingAboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        setNavigationTitle(getResources().getString(R.string.setting_item4));
        initNavigationBack();
        initWidget();
    }

    /**
     * The version is looked up on each onCreate rather than kept in a field.
     */
    private void initWidget() {
        //版本号
        TextView textView = findViewById(R.id.setting_about_textView_version);
        String versionName = DeviceTool.getAppVersionName(this);
        textView.setText(versionName);

    }
}
