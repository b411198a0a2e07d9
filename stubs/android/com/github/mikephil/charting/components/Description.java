/*
 * Stand-in for MPAndroidChart's Description (not served with this API): the enabled flag. The
 * stand-in PieChart draws no description text.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
