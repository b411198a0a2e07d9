/*
 * Shows the bundled instructions/index.html asset in a WebView, with a navigation title from
 * setting_item6 and a back action.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.lorvebex.obstructivesleepapneaadult.R;

/**
 * @description: 功能&使用说明界面
 */

public class InstructionsActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extends the library base directly rather than this app's BaseActivity, so the status bar
        // is set with statusBarIsBlack instead of statusBarIsWithte.
        statusBarIsBlack();

        setContentView(R.layout.activity_instructions);
        setNavigationTitle(getResources().getString(R.string.setting_item6));
        initNavigationBack();

        initWidget();
    }

    private void initWidget() {
        ((WebView) findViewById(R.id.instructions_webview)).loadUrl("file:///android_asset/instructions/index.html");
    }
}
