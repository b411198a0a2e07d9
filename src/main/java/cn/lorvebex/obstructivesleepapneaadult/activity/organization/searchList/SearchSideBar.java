/*
 * A vertical index bar that draws one uppercase letter per distinct first letter of the models'
 * letters and reports which letter the finger is over. setList rebuilds the letters in order of
 * first appearance and redraws. onDraw and dispatchTouchEvent split the height into the same
 * slots, so a touched slot maps to the letter drawn there, and chooseIndex highlights that letter
 * until the finger lifts.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 右边的SideBar
 */
public class SearchSideBar extends View {

    /**
     * 用来获取a-z
     */
    private List<String> pinyin = new ArrayList<>();
    // 当前被选中的ITem索引
    private int chooseIndex = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangeListener onTouchingLetterChangeListener;

    public SearchSideBar(Context context) {
        super(context);
    }

    public SearchSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * 更新右边列表
     */
    public void setList(List<SearchModel> list) {
        init(list);
    }

    /*
     * 这里使用自定义监听回调去实现左右联动，传递数据
     */
    public void setOnTouchingLetterChangeListener(OnTouchingLetterChangeListener onTouchingLetterChangeListener) {

        this.onTouchingLetterChangeListener = onTouchingLetterChangeListener;
    }

    /**
     * 画A-Z
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // 如果没有数据时，不进行A-Z绘制
        if (pinyin == null || pinyin.size() == 0) {
            return;
        }

        int width = getWidth();
        // The height is split into one more slot than there are letters, so the last slot is left
        // empty below the letters; dispatchTouchEvent maps a touch to the same slots.
        int height = getHeight() / (pinyin.size() + 1);

        for (int i = 0; i < pinyin.size(); i++) {
            // 设置字体颜色和相关属性
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // Paint text size is in pixels, so the letters do not scale with screen density.
            paint.setTextSize(28);
            // The highlight colour and fake bold set here are cleared by the reset after each
            // letter, so they never carry over to the next one.
            if (i == chooseIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }

            float xPos = (width - paint.measureText(pinyin.get(i))) / 2;
            // The baseline sits at the bottom of slot i: on a 540 px bar with 8 letters each slot
            // is 60 px, so letters sit at 60, 120 … 480, and 480 to 540 stays empty.
            float yPos = height * i + height;
            canvas.drawText(pinyin.get(i), xPos, yPos, paint);

            // 重置画笔
            paint.reset();
        }
    }

    /**
     * 左右联动逻辑
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is consumed, since true is returned even with no letters; overriding
        // dispatch without calling super also means onTouchEvent and any OnTouchListener never see
        // these events.
        if (pinyin.size() > 0) {
            final int currentItem = chooseIndex;
            final OnTouchingLetterChangeListener listener = onTouchingLetterChangeListener;

            // 右边SideBar的滑动比例剔除后就是左边ListView对应的位置，根据Item选中
            final int index = (int) (event.getY() / getHeight() * (pinyin.size() + 1));

            // On the 540 px, 8-letter bar, y = 130 gives 130 / 540 * 9 = 2.17, so letter 2; y
            // beyond 480 gives 8, which has no letter and is ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger clears the highlight without notifying the listener.
                    chooseIndex = -1;
                    invalidate();
                    break;
                default:
                    // The listener fires only when the finger enters a new slot, so a drag within
                    // one letter sends a single call.
                    if (currentItem != index) {
                        if (index >= 0 && index < pinyin.size()) {

                            if (listener != null) {
                                listener.onTouchingLetterChanged(pinyin.get(index));
                            }

                            chooseIndex = index;
                            invalidate();
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 得到右Side的a-z
     */
    private void init(List<SearchModel> sourceDataList) {

        pinyin = new ArrayList<>();

        for (SearchModel model : sourceDataList) {
            // Only the first character of each model's letters counts, uppercased, so "anzhen" and
            // "Anhui" add A once.
            if (!exist(pinyin, model.getLetters().toUpperCase().charAt(0))) {
                pinyin.add(Character.toString(model.getLetters().toUpperCase().charAt(0)));
            }
        }
        invalidate();
    }

    /**
     * 判断是否重复出现
     * @param names
     * @param c
     * @return
     */
    private boolean exist(List<String> names, char c) {
        for (String name : names) {
            if (name.toUpperCase().charAt(0) == c) {
                return true;
            }
        }
        return false;
    }

}
