package com.jaltelio.company_client

import android.os.Looper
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }
}
