/*
 * Draws a white arc of 270 degrees and keeps it spinning by scheduling its own next redraw for as
 * long as it is visible.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 处理中：转动的圆弧，可见时自己刷新
 */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startAngle;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the thick stroke inside the view bounds, so it is
        // not clipped at the edges.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // Each frame turns the arc 12 degrees and requests the next frame in 40 ms, so a full turn
        // takes 30 frames, about 1.2 seconds; once the view is not visible, no further frame is
        // scheduled and the loop stops.
        if (getVisibility() == VISIBLE) {
            startAngle = (startAngle + 12) % 360;
            postInvalidateDelayed(40);
        }
    }
}
