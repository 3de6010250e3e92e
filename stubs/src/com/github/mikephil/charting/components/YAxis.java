// Stand-in for MPAndroidChart (not served by any registry here): a chart's vertical axis (the bar
// chart has one on each side).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {}
