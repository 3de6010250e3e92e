package com.jaltelio.common_library.utils

import android.os.SystemClock

object ViewUtil {

    private const val MIN_CLICK_INTERVAL = 500L

    private var lastClickTime = 0L

    /** True for a click that comes within half a second of the last one, which callers then ignore. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Only clicks that are let through reset the time, so a burst is measured from its first
        // click. One timer is shared by every view.
        val fast = now - lastClickTime in 0 until MIN_CLICK_INTERVAL
        if (!fast) lastClickTime = now
        return fast
    }
}
