/*
 * Stand-in for MPAndroidChart's IValueFormatter (not served with this API).
 */
package com.github.mikephil.charting.formatter;

/**
 * Takes only the value; MPAndroidChart's method also gets the entry, data set index and view port
 * handler.
 */
public interface IValueFormatter {
    /** Text for a value as drawn on the chart. */
    String getFormattedValue(float value);
}
