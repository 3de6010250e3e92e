package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Screen helpers for the vehicle, tank and site tests: what a list shows, and tapping as a user. */
internal object AssetScreens {
    /** Lets frames (layout, animations) run and half a second pass, so the next tap is no double-click. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The texts the user sees in [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /** Each row's texts, joined by spaces. */
    fun rows(list: RecyclerView): List<String> {
        frames()
        return list.children.map { texts(it).joinToString(" ") }.toList()
    }

    fun row(list: RecyclerView, text: String): View {
        frames()
        return list.children.first { row -> texts(row).any { it.contains(text) } }
    }

    fun tap(view: View) {
        frames()
        view.performClick()
    }

    /** The popup showing over [activity], if any. */
    fun popup(activity: Activity): BasePopupView? =
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<BasePopupView>().lastOrNull { it.isShow }

    fun latestDialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(com.jaltelio.common_library.R.id.content)?.text?.toString()

    /** The footer's text, e.g. its "no more data" line once paging has ended. */
    fun footerText(layout: SmartRefreshLayout): String =
        layout.refreshFooter!!.view.findViewById<TextView>(ClassicsAbstract.ID_TEXT_TITLE).text.toString()
}
