/*
 * Adds a tap-to-clear icon to an EditText. The icon sits in the right compound-drawable slot, and
 * a touch released over that slot empties the text. The icon is shown only while the view has
 * focus, isShowClear has been called and the text is not empty, and this is recomputed on each
 * focus or text change. init registers the view as its own focus listener and text watcher, and
 * every text-change and after-change callback is passed on to one optional
 * OnClearEditTextChangedListener.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 带清除按钮的EditText
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable;    //右侧清除icon
    private boolean hasFocus = false;   //输入框焦点
    /**
     * Stays false until isShowClear is called, and while false the icon never appears. Setting it
     * does not redraw the icon at once; the change shows on the next focus or text change.
     */
    private boolean isShow = false;     //清除icon是否显示
    private OnClearEditTextChangedListener textChangedListener; //编辑框文本变更Listener

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 显示删除图标
     */
    public void isShowClear() {
        isShow = true;
    }

    /**
     * 设置编辑框文本变更监听
     *
     * @param l Listener
     */
    public void setOnClearEditTextChangeListener(OnClearEditTextChangedListener l) {
        this.textChangedListener = l;
    }

    /**
     * 初始化右侧图标
     */
    private void init() {
        // Index 2 is the right slot (left, top, right, bottom), so a right drawable given in XML
        // is reused as the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {   // 如果没有设置右侧图标默认用此图片
            mClearDrawable = getResources().getDrawable(R.drawable.icon_edittext_clear);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here; with
        // empty bounds the icon would draw at zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 显示/隐藏 删除图标
     *
     * @param visible true显示，反之false
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The other three slots are read back and passed unchanged, so only the right icon is
        // swapped.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 监听删除图标点击事件
     *
     * @param event 事件
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit strip runs from where the total right padding (icon plus its gap) starts
                // to where the plain right padding starts. Example: width 300, total right padding
                // 60 and padding 10 give a hit range of x from 240 to 290.
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (tappedX) {
                    // Clearing fires onTextChanged, which hides the icon and notifies the
                    // listener; the event still goes to super below.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 监听输入框焦点变化事件
     *
     * @param v        view
     * @param hasFocus true得到false失去
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus && isShow) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus && isShow) {
            setClearIconVisible(s.length() > 0);
        }
        if (textChangedListener != null) {
            textChangedListener.onClearEditTextChangedListener(s, start, before, count);
        }
    }

    /**
     * 文本输入完成后回调
     *
     * @param s 编辑后的文本
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (textChangedListener != null) {
            textChangedListener.onClearEditAfterTextChangedListener(s);
        }
    }

    /**
     * ClearEditText文本变更监听
     */
    public interface OnClearEditTextChangedListener {
        //监听文本输入完成
        void onClearEditAfterTextChangedListener(Editable s);

        //监听文本输入改变
        void onClearEditTextChangedListener(CharSequence s, int start, int before, int count);
    }
}
