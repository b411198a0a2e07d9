/*
 * Stand-in for MPAndroidChart's PieDataSet (not served with this API): the entries and the drawing
 * settings the app sets. Sizes are in dp (text in sp), as in the library.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet implements IPieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;
    private float valueLinePart1OffsetPercentage = 75f;
    private int valueLineColor = Color.BLACK;
    private boolean usingSliceColorAsValueLineColor;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private float selectionShift = 18f;
    private float sliceSpace;

    /** The label names the set in a legend, which the stand-in PieChart does not draw. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
    }

    @Override
    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getColor(int index) {
        // An empty colour list gives gray in this stub; MPAndroidChart starts each data set with
        // one default colour, and an emptied list fails there on the modulo.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    @Override
    public float getValueLinePart1Length() {
        return valueLinePart1Length;
    }

    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    @Override
    public float getValueLinePart2Length() {
        return valueLinePart2Length;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        valueLinePart1OffsetPercentage = percentage;
    }

    @Override
    public float getValueLinePart1OffsetPercentage() {
        return valueLinePart1OffsetPercentage;
    }

    public void setValueLineColor(int color) {
        valueLineColor = color;
    }

    @Override
    public int getValueLineColor() {
        return valueLineColor;
    }

    public void setUsingSliceColorAsValueLineColor(boolean using) {
        usingSliceColorAsValueLineColor = using;
    }

    @Override
    public boolean isUsingSliceColorAsValueLineColor() {
        return usingSliceColorAsValueLineColor;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    @Override
    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    @Override
    public float getSelectionShift() {
        return selectionShift;
    }

    /**
     * Stored as given; MPAndroidChart clamps the slice space to between 0 and 20 dp.
     */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }
}
