// Stand-in for MPAndroidChart (not served by any registry here): what a bar chart reads from one
// set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /** {start, end} when the bars are drawn with a gradient, else null. */
    int[] getGradientColors();
}
