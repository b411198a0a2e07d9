/*
 * Stand-in for MPAndroidChart's PercentFormatter (not served with this API): a value with a
 * trailing " %", e.g. 35.66 gives "35.66 %".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements IValueFormatter {
    private final DecimalFormat format;

    public PercentFormatter(DecimalFormat format) {
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
