/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties itself when that icon is tapped. The icon's bounds are fixed once in init, and
 * focus and text watchers switch it by swapping only the right drawable. Text equal to a single
 * newline goes to an optional search listener instead, and setShakeAnimation offers a short
 * horizontal shake.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import cn.lorvebex.obstructivesleepapneaadult.R;

/**
 * 自定义带有清空按钮的EditText
 */
public class SearchEtitText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface SearchEditListner {
        void search();
    }

    private SearchEditListner listener;

    public void setListener(SearchEditListner listener) {
        this.listener = listener;
    }

    /**
     * 删除按钮的图片
     */
    private Drawable mClearDrawable;

    public SearchEtitText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEtitText(Context context) {
        this(context, null);
    }

    public SearchEtitText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置删除按钮的图片资源
     */
    private void init() {
        // 获取删除按钮的图片资源
        mClearDrawable = getCompoundDrawables()[2];
        // A right drawable set in the layout is kept, else the bundled clear icon is loaded; its
        // bounds are then set to its intrinsic size because setCompoundDrawables draws a drawable
        // at its own bounds, and without them the icon would have no size.
        if (mClearDrawable == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mClearDrawable = getContext().getDrawable(R.drawable.icon_search_list_clear);
            } else {
                mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_search_list_clear);
            }
        }
        // 图片边界的定义
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点变化监听事件
        setOnFocusChangeListener(this);
        // 设置输入框文本变化监听事件
        addTextChangedListener(this);
    }

    /**
     * 动态设置删除按钮显示和隐藏
     *
     * @param visible true为显示，false为隐藏
     */
    private void setClearIconVisible(boolean visible) {
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // toggled.
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0],
                drawables[1], right, drawables[3]);
    }

    /**
     * 动画效果执行晃动
     */
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     * @return
     */
    private Animation shakeAnimation(int counts) {
        // The view moves from 0 to 10 px on x; CycleInterpolator(counts) turns progress into
        // sin(2π·counts·t), so with 5 counts it swings between -10 and +10 px five times in the
        // 1000 ms, 200 ms per swing.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * 监听删除按钮的点击事件设置内容为空
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checks the drawable currently shown, so taps count only while the icon is visible.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is the icon's width just left of the right padding: a 600 px wide
                // view with 20 px padding and a 40 px icon accepts x between 540 and 580; y is not
                // checked.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }

        // The event still reaches EditText, so focus and cursor handling go on after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当EditText获得焦点时长度为0的隐藏删除按钮，当长度不为0的时候则显示删除按钮
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only for non-empty text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 监听EditText中文本的变化事件
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 搜索框输入内容发生变化,输入和删除时触发
        if (s.toString().equals("\n")) {
            // Only a set listener is told; the search list screen sets none.
            if (listener != null) {
                listener.search();
            }
        } else {
            // A lone newline skips this branch, so the icon keeps its previous state.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
