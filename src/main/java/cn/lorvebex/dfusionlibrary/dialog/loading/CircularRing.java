/*
 * Draws a spinning loading ring: a translucent white circle outline as the track, with a white
 * 100-degree arc on top of it. After startAnimation runs, a looping ValueAnimator turns the arc's
 * start angle through 360 degrees each second and invalidates the view on every frame, so onDraw
 * repaints the arc at the new angle. Nothing spins until startAnimation is called, and
 * stopAnimation halts the current animator.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载框的环
 *
 */
class CircularRing extends View {

    /**
     * One stroke paint, 8 px wide, draws both shapes, and onDraw sets its color before each draw.
     */
    private Paint mPaint;

    //ring的宽度
    private float mWidth = 0;

    //ring的间隙
    private float mPadding = 0;

    /**
     * The degree at which the arc begins, written by the animator in the range 0 to 360.
     */
    private float mStartAngle = 0;

    private ValueAnimator mValueAnimator;

    public CircularRing(Context context) {
        this(context, null);
    }

    public CircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initPaint();
    }

    /**
     * Stopping first matters because startViewAnimation replaces mValueAnimator, and an old
     * infinite animator left running would keep writing mStartAngle and invalidating.
     */
    public void startAnimation() {
        stopAnimation();

        startViewAnimation();
    }

    public void stopAnimation() {
        if (mValueAnimator != null) {
            clearAnimation();
            mValueAnimator.setRepeatCount(1);
            mValueAnimator.cancel();
            mValueAnimator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The drawing area is a square of the smaller measured side, so a 200 by 120 view draws
        // within 120 by 120.
        if (getMeasuredWidth() > getMeasuredHeight()){
            mWidth = getMeasuredHeight();
        }else {
            mWidth = getMeasuredWidth();
        }

        // The 5 px inset is more than half the 8 px stroke, so the stroke stays inside the view:
        // with a 120 px side the circle radius is 55 and its outer edge reaches 59.
        mPadding = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画背景圆
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, mPaint);

        //画圆环
        mPaint.setColor(Color.WHITE);
        RectF rectF = new RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding);
        // The arc's bounds match the track circle (5 to 115 for a 120 px side), so the arc lies on
        // the track, and useCenter false draws an open arc rather than a wedge.
        canvas.drawArc(rectF,mStartAngle,100,false,mPaint);

    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8);
    }

    private void startViewAnimation() {
        mValueAnimator = ValueAnimator.ofFloat(0f,1f);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                // A linear 0 to 1 value over 1000 ms gives one turn per second; a value of 0.25
                // puts the arc start at 90 degrees.
                mStartAngle = value * 360;

                //刷新view
                invalidate();
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });


        if (!mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }
}
