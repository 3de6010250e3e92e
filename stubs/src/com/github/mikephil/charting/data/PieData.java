// Stand-in for MPAndroidChart (not served by any registry here): a pie chart's data, one set of
// slices.
package com.github.mikephil.charting.data;

public class PieData extends ChartData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    @Override
    public boolean isEmpty() {
        return dataSet == null || dataSet.getEntries().isEmpty();
    }
}
