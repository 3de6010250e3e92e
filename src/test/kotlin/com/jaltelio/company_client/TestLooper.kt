package com.jaltelio.company_client

import android.os.Looper
import com.jaltelio.common_library.utils.ViewUtil
import com.luck.picture.lib.tools.DoubleUtils
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Replies from the server stand-in arrive on RxJava's io threads and are posted to the main looper,
 * which Robolectric keeps paused: this runs it, moving its clock on (for animations and timers), until
 * [done] holds (or fails after [timeoutMs] of real time).
 */
object TestLooper {
    fun waitUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each pass moves the looper clock 50 ms; done is tested after idling, so replies
            // already posted have run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // Tested after done, so a condition met on the last pass still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /**
     * The double-tap guards (ViewUtil's, the picture library's DoubleUtils) keep their last tap in statics
     * that outlive a test, while Robolectric's clock starts anew: a test's first tap could fall inside the
     * last test's half second. This forgets those taps; TestLogin.login() calls it.
     */
    fun forgetLastTaps() {
        // Far enough in the past to clear any guard, yet "now minus it" does not overflow: about
        // 4.6e18 plus now stays below Long.MAX_VALUE (about 9.2e18), while Long.MIN_VALUE itself
        // would wrap negative.
        ViewUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ViewUtil, Long.MIN_VALUE / 2)
        // null receiver: this lastClickTime is a Java static, while ViewUtil's is set on its
        // object.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }
}
