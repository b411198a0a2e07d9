/*
 * Base screen that keeps a reference to itself in context once onCreate runs, and offers helpers
 * for subclasses to call after setting their layout. These set the status bar colour with a
 * matching icon tint, fill in the navigation bar title and wire its back button by view id, start
 * a named thread, or post work to the UI thread.
 */
package cn.lorvebex.dfusionlibrary.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 所有界面的基类：状态栏样式、导航栏标题与返回、线程工具
 */
public class BaseActivity extends Activity {

    /**
     * 当前界面
     */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until this line runs, so subclass code must not read it before
        // calling super.onCreate.
        context = this;
    }

    /**
     * 白色状态栏，深色图标
     */
    public void statusBarIsWithte() {
        setStatusBar(Color.WHITE, true);
    }

    /**
     * 黑色状态栏，浅色图标
     */
    public void statusBarIsBlack() {
        setStatusBar(Color.BLACK, false);
    }

    private void setStatusBar(int color, boolean darkIcons) {
        Window window = getWindow();
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23 (M). It is set for dark icons on
            // the white bar and cleared for the black one, and all other visibility bits are kept.
            // Below M the flags are written back unchanged.
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 设置导航栏标题
     */
    public void setNavigationTitle(String title) {
        TextView titleView = findViewById(R.id.navigation_title);
        // A layout without navigation_title, or a call made before setContentView, leaves the
        // title untouched instead of throwing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 导航栏返回按钮关闭当前界面
     */
    public void initNavigationBack() {
        findViewById(R.id.navigation_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查找控件并设置点击事件
     */
    public View findViewById(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * 在新线程中运行
     */
    public void runThread(String name, Runnable runnable) {
        new Thread(runnable, name).start();
    }

    /**
     * 在界面线程中运行
     */
    public void runUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
