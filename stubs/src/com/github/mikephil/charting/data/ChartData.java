// Stand-in for MPAndroidChart (not served by any registry here): how a chart's data draws its
// values (on or off, colour, size in dp, formatter) and whether taps may highlight it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class ChartData {
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter = ValueFormatter.DEFAULT;
    private boolean highlightEnabled = true;

    /** Whether there is anything to draw. */
    public abstract boolean isEmpty();

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter == null ? ValueFormatter.DEFAULT : formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
