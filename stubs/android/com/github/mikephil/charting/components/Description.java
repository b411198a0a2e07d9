/*
 * Stand-in for MPAndroidChart's Description (not served with this API): the enabled flag. The
 * stand-in PieChart draws no description text, so the flag changes nothing.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
