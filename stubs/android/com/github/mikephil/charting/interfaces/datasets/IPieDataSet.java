/*
 * Stand-in for MPAndroidChart's IPieDataSet (not served with this API): what the stand-in PieChart
 * reads to draw.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public interface IPieDataSet {
    List<PieEntry> getEntries();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    float getValueLinePart1Length();

    float getValueLinePart2Length();

    float getValueLinePart1OffsetPercentage();

    int getValueLineColor();

    boolean isUsingSliceColorAsValueLineColor();

    PieDataSet.ValuePosition getYValuePosition();

    float getValueTextSize();

    int getValueTextColor();

    float getSelectionShift();

    float getSliceSpace();
}
