// Stand-in for MPAndroidChart (not served by any registry here): the bar sets of a bar chart and
// the bars' width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    @Override
    public boolean isEmpty() {
        for (IBarDataSet set : dataSets) {
            if (set.getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places the i-th bar of every set side by side in group i: groups start at fromX, each
     * (barWidth + barSpace) * sets + groupSpace wide.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With one set or none this only moves bars. MPAndroidChart throws when there are fewer
        // than two sets.
        int sets = dataSets.size();
        float groupWidth = (barWidth + barSpace) * sets + groupSpace;
        for (int j = 0; j < sets; j++) {
            IBarDataSet set = dataSets.get(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float groupStart = fromX + i * groupWidth + groupSpace / 2f;
                set.getEntryForIndex(i).setX(groupStart + j * (barWidth + barSpace) + barSpace / 2f + barWidth / 2f);
            }
        }
    }
}
