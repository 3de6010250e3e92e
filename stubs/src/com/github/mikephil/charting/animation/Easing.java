// Stand-in for MPAndroidChart (not served by any registry here): easing curves for a chart's
// animateY, as time interpolators.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {
    private Easing() {}

    public interface EasingFunction extends TimeInterpolator {}

    /** Quadratic: speeds up over the first half, slows down over the second. */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
}
