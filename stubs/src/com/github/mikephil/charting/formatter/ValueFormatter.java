// Stand-in for MPAndroidChart (not served by any registry here): turns a value (a bar's or
// slice's value, or an axis position) into the text drawn for it. Subclassed by the app.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** Whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        // The library returns String.valueOf(value), e.g. "3.0".
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /** The formatter used where none was set. */
    public static final ValueFormatter DEFAULT = new ValueFormatter() {};
}
