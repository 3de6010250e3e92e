// Stand-in for MPAndroidChart (not served by any registry here): the slices of a pie, their
// colours (used in turn) and how far the pie keeps from the view's edge (selectionShift, dp).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(0xFF42A5F5));
    private float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /**
     * Null or empty restores the default here; the library stores the list as given.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors == null || colors.isEmpty() ? new ArrayList<>(Collections.singletonList(0xFF42A5F5)) : colors;
    }

    /** The first colour. */
    public int getColor() {
        return colors.get(0);
    }

    /** One colour for every slice. */
    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
