/*
 * Draws two vertical and two horizontal translucent white lines over the view, splitting it into a
 * three-by-three grid with a stroke about one density-independent pixel wide.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景网格：把预览分成九宫格
 */
public class GridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            // Lines sit at one third and two thirds of each side; a 900 by 1200 view gets vertical
            // lines at x 300 and 600 and horizontal lines at y 400 and 800.
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
