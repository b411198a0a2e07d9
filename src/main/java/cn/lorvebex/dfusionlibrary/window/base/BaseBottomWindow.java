/*
 * Base for activities shown as bottom sheets. onCreate pins the window to the bottom of the screen
 * at full width and wrap-content height, and keeps the launching intent. initEvent wires two
 * buttons: return just finishes, while forward calls the subclass's setResult and then finishes.
 * The init methods are not called here; a subclass calls them after setContentView.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.BaseActivity;

/**
 * 底部弹出窗口的基类：窗口贴在屏幕底部，确定时返回结果并关闭
 */
public abstract class BaseBottomWindow extends BaseActivity implements ActivityPresenter {

    /**
     * 传入或返回的数据
     */
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        intent = getIntent();
    }

    public void initView() {
    }

    public void initData() {
    }

    /**
     * 顶部栏（window_bottom_top）的返回和确定按钮
     */
    public void initEvent() {
        // The two-argument findViewById is BaseActivity's. The layout must contain both button
        // ids.
        findViewById(R.id.window_bottom_view_return, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReturnClick(v);
            }
        });
        findViewById(R.id.window_bottom_view_forward, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardClick(v);
            }
        });
    }

    /**
     * 把结果放入 intent 并 setResult
     */
    protected abstract void setResult();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onForwardClick(View v) {
        // setResult runs before finish so the result reaches the caller's onActivityResult.
        setResult();
        finish();
    }
}
