// Stand-in for MPAndroidChart (not served by any registry here): one labelled set of bars, in one
// colour or a vertical gradient (start at the top, end at the bottom).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xFF42A5F5;
    private int[] gradient;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public void setGradientColor(int startColor, int endColor) {
        gradient = new int[] {startColor, endColor};
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /**
     * Always this default; the library's sets also have setColor.
     */
    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int[] getGradientColors() {
        return gradient;
    }
}
