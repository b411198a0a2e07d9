/*
 * Stand-in for MPAndroidChart's Highlight (not served with this API): the type only; the app passes
 * null to clear the highlight.
 */
package com.github.mikephil.charting.highlight;

/**
 * Holds nothing, unlike MPAndroidChart's Highlight, which carries the x, y and data set index of
 * the highlighted value.
 */
public class Highlight {
}
