/*
 * Stand-in for MPAndroidChart's Legend (not served with this API): the enabled flag. The stand-in
 * PieChart draws no legend, so the flag changes nothing.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
