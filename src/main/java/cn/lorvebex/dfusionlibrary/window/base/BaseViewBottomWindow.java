/*
 * A bottom window built on layout window_bottom_view, which has a title bar and a container.
 * initView sets the title and button texts from the subclass getters, using cancel and confirm
 * strings as the button defaults. initData creates the subclass's BaseView and adds its inflated
 * view to the container. initView must run before initData, because initData uses container.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 带标题栏（返回、标题、确定）和内容视图的底部窗口
 *
 * @param <T>  内容视图绑定的数据
 * @param <BV> 内容视图
 */
public abstract class BaseViewBottomWindow<T, BV extends BaseView<T>> extends BaseBottomWindow {

    /**
     * 内容视图
     */
    protected BV containerView;

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_bottom_view);
    }

    @Override
    public void initView() {
        super.initView();
        container = findViewById(R.id.window_bottom_view_container);
        // The title has no default, so a null name leaves the title empty.
        setName(R.id.window_bottom_view_title, getTitleName(), null);
        setName(R.id.window_bottom_view_return, getReturnName(), getString(R.string.lib_action_cancel));
        setName(R.id.window_bottom_view_forward, getForwardName(), getString(R.string.common_sure));
    }

    private void setName(int id, String name, String defaultName) {
        ((TextView) findViewById(id)).setText(name != null ? name : defaultName);
    }

    @Override
    public void initData() {
        super.initData();
        containerView = createView();
        // The window's createView supplies the BaseView; that view's own createView inflates its
        // layout.
        container.addView(containerView.createView(getLayoutInflater()));
    }


    protected abstract BV createView();

    public abstract String getTitleName();

    public abstract String getReturnName();

    public abstract String getForwardName();
}
