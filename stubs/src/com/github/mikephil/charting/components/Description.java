// Stand-in for MPAndroidChart (not served by any registry here): a chart's description; the app
// only turns it off, and it is not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {}
