/*
 * Base for a window's content view bound to data of type T. Subclasses supply the view in
 * createView and fill it in bindView. findViewById searches convertView, so it works only once
 * convertView has been set.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 窗口内容视图的基类
 *
 * @param <T> 绑定的数据
 */
public abstract class BaseView<T> {

    protected Activity context;
    protected Resources resources;
    protected View convertView;

    public BaseView(Activity context, Resources resources) {
        this.context = context;
        this.resources = resources;
    }

    public View findViewById(int id) {
        return convertView.findViewById(id);
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindView(T data);
}
