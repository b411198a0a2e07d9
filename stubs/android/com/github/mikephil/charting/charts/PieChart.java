/*
 * Stand-in for MPAndroidChart's PieChart (not served with this API): the setters the app calls and
 * a View that draws the slices, the entry labels inside them and the (percentage) values inside or
 * outside with value lines. Tap highlights a slice (pushed out by the selection shift), drag rotates
 * the pie; a released drag does not keep spinning (the friction coefficient is kept only). The
 * description and legend are not drawn.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private boolean usePercentValues;
    private boolean drawSlicesUnderHole;
    private boolean drawHoleEnabled = true;
    private boolean drawCenterText = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private float phaseY = 1f;
    private int highlighted = -1;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float centerX, centerY, radius;
    private float touchStartAngle, downX, downY;
    private boolean dragging;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        drawSlicesUnderHole = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = dp(left);
        offsetTop = dp(top);
        offsetRight = dp(right);
        offsetBottom = dp(bottom);
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    /** Angle, in degrees clockwise from 3 o'clock, at which the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** Entry label size in sp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /** Grows the slices from nothing over the given milliseconds. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
    }

    public PieData getData() {
        return data;
    }

    /** The app passes null: clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = -1;
        invalidate();
    }

    /**
     * The argument is ignored and any highlight is cleared; MPAndroidChart's highlightValue
     * highlights the given entry and clears only for null.
     */
    public void highlightValue(Highlight high) {
        highlightValues(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getYValueSum() <= 0) {
            return;
        }
        IPieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE && set.isDrawValuesEnabled();
        float w = getWidth() - offsetLeft - offsetRight - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - offsetTop - offsetBottom - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + offsetLeft + w / 2;
        centerY = getPaddingTop() + offsetTop + h / 2;
        // room for the value lines and texts around the pie
        radius = Math.min(w, h) / 2 * (outside ? 0.62f : 1f) - dp(set.getSelectionShift());
        if (radius <= 0) {
            return;
        }
        float sum = data.getYValueSum();
        float shift = dp(set.getSelectionShift());
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f * phaseY;
            float mid = (float) Math.toRadians(angle + sweep / 2);
            float dx = 0, dy = 0;
            if (i == highlighted) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(set.getColor(i));
            // The slice space is taken from each slice as degrees of arc, capped at half its
            // sweep; MPAndroidChart reads it in dp as the width of the gap, so the same setting
            // gives a different gap here.
            float space = entries.size() > 1 ? Math.min(set.getSliceSpace(), sweep / 2) : 0;
            canvas.drawArc(oval, angle + space / 2, Math.max(0, sweep - space), true, slicePaint);
            drawTexts(canvas, set, entries.get(i), i, sum, mid, outside);
            angle += sweep;
        }
        // Only a white hole of half the radius is drawn; MPAndroidChart by default also draws a
        // translucent ring around the hole, out to 55% of the radius, which this stub leaves out.
        if (drawHoleEnabled) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * 0.5f, slicePaint);
        }
    }

    private void drawTexts(Canvas canvas, IPieDataSet set, PieEntry entry, int index, float sum, float mid, boolean outside) {
        float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
        float labelRadius = drawHoleEnabled ? radius * 0.75f : radius * 0.64f;
        String value = null;
        if (set.isDrawValuesEnabled()) {
            float v = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
            value = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(v) : String.valueOf(v);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (outside && value != null) {
            float p0 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
            float p1 = radius * (1 + set.getValueLinePart1Length());
            float x1 = centerX + cos * p1, y1 = centerY + sin * p1;
            float x2 = x1 + (cos >= 0 ? 1 : -1) * radius * set.getValueLinePart2Length();
            linePaint.setColor(set.isUsingSliceColorAsValueLineColor() ? set.getColor(index) : set.getValueLineColor());
            linePaint.setStrokeWidth(dp(1));
            canvas.drawLine(centerX + cos * p0, centerY + sin * p0, x1, y1, linePaint);
            canvas.drawLine(x1, y1, x2, y1, linePaint);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(sp(set.getValueTextSize()));
            textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(value, x2 + (cos >= 0 ? 1 : -1) * dp(3), y1 + textPaint.getTextSize() / 3, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        float x = centerX + cos * labelRadius, y = centerY + sin * labelRadius;
        if (drawEntryLabels && entry.getLabel() != null) {
            textPaint.setColor(entryLabelColor);
            textPaint.setTextSize(sp(entryLabelTextSize));
            canvas.drawText(entry.getLabel(), x, y, textPaint);
            y += textPaint.getTextSize() * 1.2f;
        }
        if (!outside && value != null) {
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(sp(set.getValueTextSize()));
            canvas.drawText(value, x, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        float angle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchStartAngle = angle - rotationAngle;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (rotationEnabled && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > slop)) {
                    dragging = true;
                    rotationAngle = angle - touchStartAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTapEnabled) {
                    int index = indexAt(event.getX(), event.getY());
                    highlighted = index == highlighted ? -1 : index;
                    invalidate();
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Index of the slice under the point, or -1 outside the pie. */
    private int indexAt(float x, float y) {
        if (Math.hypot(x - centerX, y - centerY) > radius) {
            return -1;
        }
        float a = ((angleOf(x, y) - rotationAngle) % 360 + 360) % 360;
        float sum = data.getYValueSum(), start = 0;
        List<PieEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getValue() / sum * 360f;
            if (a < start) {
                return i;
            }
        }
        return -1;
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }
}
