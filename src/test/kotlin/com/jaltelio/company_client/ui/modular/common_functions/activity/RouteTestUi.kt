package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the route and dispatch tests do on a screen as a user would. */
object RouteTestUi {
    /** Lets the clock pass (ViewUtil drops clicks within 500 ms of the last), draws, then clicks. */
    fun tap(view: View) {
        settle()
        view.performClick()
    }

    /** Runs the frames due (layout of new rows and popups). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The texts of every TextView shown under [root]. */
    fun texts(root: View?): List<String> = when {
        root == null || root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row (a direct child of [list]) that shows [text]. */
    fun row(list: ViewGroup, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
}
