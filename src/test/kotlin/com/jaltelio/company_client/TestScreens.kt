package com.jaltelio.company_client

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the screen tests do as a user would, and what they read off a screen: taps, rows, texts, popups, toasts. */
object TestScreens {
    /** Lets frames (layout, animations) run and 600 ms pass, past ViewUtil's half-second double-tap guard. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * A tap follows 600 ms of looper time, so back-to-back taps each pass the double-tap guard.
     */
    fun tap(view: View) {
        frames()
        view.performClick()
    }

    /** The texts the user sees in [view]. */
    fun texts(view: View): List<String> = when {
        // An invisible view hides its whole subtree, even visible children.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so a blank label adds nothing to a joined row.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /** Lays the list out as the screen would, tall enough for every row, and reads each row: [id]'s text, or all its texts joined by spaces. */
    fun rows(list: RecyclerView, id: Int = View.NO_ID): List<String> {
        frames()
        // Exact sizes make the list bind every row that fits in 40000 px, not just a screenful;
        // rows past that height are not read.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return list.children.mapNotNull {
            // With an id, rows lacking that view are skipped rather than read as empty.
            if (id == View.NO_ID) texts(it).joinToString(" ") else it.findViewById<TextView>(id)?.text?.toString()
        }.toList()
    }

    /** The row at adapter position [position], once laid out. */
    fun RecyclerView.row(position: Int): View {
        // The list is laid out on each pass, so a row past the first screenful can be bound.
        TestLooper.waitUntil { rows(this); findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first row (a direct child of [list]) with a text holding [text]. */
    fun row(list: ViewGroup, text: String): View {
        frames()
        // Throws NoSuchElementException when no row holds the text.
        return list.children.first { row -> texts(row).any { it.contains(text) } }
    }

    /** Starts the activity [from] started last (with its extras), as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails naming what was started instead, so a wrong screen is caught before it is built.
        check(intent.component?.className == T::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Taps [addCell] of [screen]'s picture grid and answers the picker it opens, as PictureSelector does,
     * with one picked picture. The picker ignores a tap within 800 ms of its last one, by a clock that
     * starts again with each test: that last time is forgotten first.
     */
    fun pickPicture(screen: Activity, addCell: View, name: String) {
        // Without this, a picker tap in a test's first 800 ms of clock time would be ignored.
        TestLooper.forgetLastTaps()
        addCell.performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // A real temporary file, so the picked path exists for the screen that reads it.
        val file = File.createTempFile(name, ".png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val media = LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/png" }
        // Delivered for the picker's own request, so the screen's result handler takes it as a
        // real pick.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

    /** The result [screen] finished with, handed to [caller] for its request. */
    fun returnResult(screen: Activity, caller: Activity, request: Intent) =
        shadowOf(caller).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** Pulls the list up for its next page, as the footer does. */
    fun SmartRefreshLayout.loadMore() = (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
        .apply { isAccessible = true }.get(this) as OnLoadMoreListener).onLoadMore(this)

    val SmartRefreshLayout.noMoreData: Boolean
        get() = SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData").apply { isAccessible = true }.getBoolean(this)

    /** The footer's text, e.g. its "no more data" line once paging has ended. */
    fun footerText(layout: SmartRefreshLayout): String =
        layout.refreshFooter!!.view.findViewById<TextView>(ClassicsAbstract.ID_TEXT_TITLE).text.toString()

    /** The popup showing over [activity], if any. */
    fun popup(activity: Activity): BasePopupView? =
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<BasePopupView>().lastOrNull { it.isShow }

    /**
     * Only a showing dialog counts; null when none shows or it has no content view.
     */
    fun latestDialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(com.jaltelio.common_library.R.id.content)?.text?.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The Enter key of a search box: the editor action with its key event. */
    fun pressEnter(edit: EditText) = edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

    /** Picks a month in the month picker the screen has opened. */
    fun pickMonth(activity: FragmentActivity, year: Int, month: Int) {
        // Lets the fragment transaction commit, so the "time" fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("time")!!.requireView()
        picker.findViewById<NumberPicker>(R.id.npYear).value = year
        picker.findViewById<NumberPicker>(R.id.npMonth).value = month
        picker.findViewById<View>(R.id.tvSure).performClick()
    }
}
