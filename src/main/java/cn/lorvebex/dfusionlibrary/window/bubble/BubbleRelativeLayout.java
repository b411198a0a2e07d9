package cn.lorvebex.dfusionlibrary.window.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Container of a bubble: draws a rounded white bubble with a small triangular leg on one side
 * behind its children, and pads the children clear of the leg.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * The side of the bubble the leg sticks out of.
     */
    public enum BubbleLegOrientation {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private static final int FILL_COLOR = Color.WHITE;
    private static final int STROKE_COLOR = Color.parseColor("#d3d3d3");

    /** Depth of the leg, also half its base, in px. */
    private final float legSize;
    private final float cornerRadius;
    private final float strokeWidth;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    private final RectF arc = new RectF();

    private BubbleLegOrientation legOrientation = BubbleLegOrientation.LEFT;
    private float legOffset;

    public BubbleRelativeLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        legSize = 8 * density;
        cornerRadius = 6 * density;
        // The stroke is at least 1px, so it stays visible on low-density screens.
        strokeWidth = Math.max(1, density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(STROKE_COLOR);
        // Applies the padding for the default side, LEFT, with offset 0.
        setBubbleParams(legOrientation, 0);
    }

    /**
     * Puts the leg on the given side. The leg sits near the start of that side (the top of LEFT
     * and RIGHT, the left of TOP and BOTTOM); legOffset moves it further along the side, in px.
     */
    public void setBubbleParams(BubbleLegOrientation orientation, float legOffset) {
        this.legOrientation = orientation;
        this.legOffset = legOffset;
        // Padding is rounded up to whole pixels, so children never overlap the stroke or the leg.
        // For example, at density 2.625 the stroke of 2.625 becomes 3 and the leg of 21 stays 21,
        // giving a left padding of 24 for LEFT.
        int edge = (int) Math.ceil(strokeWidth);
        int leg = (int) Math.ceil(legSize);
        setPadding(edge + (orientation == BubbleLegOrientation.LEFT ? leg : 0),
                edge + (orientation == BubbleLegOrientation.TOP ? leg : 0),
                edge + (orientation == BubbleLegOrientation.RIGHT ? leg : 0),
                edge + (orientation == BubbleLegOrientation.BOTTOM ? leg : 0));
        // setPadding already requests a layout. invalidate makes sure the outline is redrawn for
        // the new side or offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn here rather than as the background, because the popup sets a transparent
        // background colour on this view.
        buildPath(getWidth(), getHeight());
        // The fill is drawn first so the border lies over it. The children come last, above both.
        canvas.drawPath(bubblePath, fillPaint);
        canvas.drawPath(bubblePath, strokePaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Outline of the body, clockwise from the top-left corner, with the leg on its side.
     */
    private void buildPath(int width, int height) {
        // The outline is inset by half the stroke width, because a stroke is centred on its path
        // and would otherwise be clipped at the view edge.
        float s = strokeWidth / 2;
        float d = legSize;
        float r = cornerRadius;
        // Only the leg's side is pulled in by d, leaving room for the triangle inside the view
        // bounds.
        float l = s + (legOrientation == BubbleLegOrientation.LEFT ? d : 0);
        float t = s + (legOrientation == BubbleLegOrientation.TOP ? d : 0);
        float rt = width - s - (legOrientation == BubbleLegOrientation.RIGHT ? d : 0);
        float b = height - s - (legOrientation == BubbleLegOrientation.BOTTOM ? d : 0);
        boolean horizontal = legOrientation == BubbleLegOrientation.TOP || legOrientation == BubbleLegOrientation.BOTTOM;
        // For TOP and BOTTOM the leg moves along x between l and rt. For LEFT and RIGHT it moves
        // along y between t and b.
        float c = legCentre(horizontal ? l : t, horizontal ? rt : b);

        bubblePath.reset();
        bubblePath.moveTo(l + r, t);
        if (legOrientation == BubbleLegOrientation.TOP) {
            // The triangle's base is 2d wide and its tip sits d beyond the edge, with the points
            // in clockwise order.
            bubblePath.lineTo(c - d, t);
            bubblePath.lineTo(c, t - d);
            bubblePath.lineTo(c + d, t);
        }
        bubblePath.lineTo(rt - r, t);
        arc.set(rt - 2 * r, t, rt, t + 2 * r);
        // Each corner is a quarter circle of diameter 2r. The start angles 270, 0, 90 and 180
        // continue the clockwise outline.
        bubblePath.arcTo(arc, 270, 90);
        if (legOrientation == BubbleLegOrientation.RIGHT) {
            bubblePath.lineTo(rt, c - d);
            bubblePath.lineTo(rt + d, c);
            bubblePath.lineTo(rt, c + d);
        }
        bubblePath.lineTo(rt, b - r);
        arc.set(rt - 2 * r, b - 2 * r, rt, b);
        bubblePath.arcTo(arc, 0, 90);
        if (legOrientation == BubbleLegOrientation.BOTTOM) {
            bubblePath.lineTo(c + d, b);
            bubblePath.lineTo(c, b + d);
            bubblePath.lineTo(c - d, b);
        }
        bubblePath.lineTo(l + r, b);
        arc.set(l, b - 2 * r, l + 2 * r, b);
        bubblePath.arcTo(arc, 90, 90);
        if (legOrientation == BubbleLegOrientation.LEFT) {
            bubblePath.lineTo(l, c + d);
            bubblePath.lineTo(l - d, c);
            bubblePath.lineTo(l, c - d);
        }
        bubblePath.lineTo(l, t + r);
        arc.set(l, t, l + 2 * r, t + 2 * r);
        bubblePath.arcTo(arc, 180, 90);
        bubblePath.close();
    }

    /**
     * Centre of the leg along a side running from start to end, kept clear of the corners.
     */
    private float legCentre(float start, float end) {
        // Keeping r + d from each end stops the triangle's base from running into a rounded
        // corner. Offset 0 puts the leg as close to the start as allowed.
        float min = start + cornerRadius + legSize;
        float max = end - cornerRadius - legSize;
        if (max < min) {
            // When the side is too short for that, the leg is centred instead.
            return (start + end) / 2;
        }
        // The offset is clamped to the allowed range, so negative offsets give min. For example,
        // at density 2 with stroke 2 (so s = 1), LEFT and height 100: t = 1, b = 99, min = 1 + 12
        // + 16 = 29, max = 99 - 12 - 16 = 71, and offset 100 gives 71.
        return Math.max(min, Math.min(min + legOffset, max));
    }
}
