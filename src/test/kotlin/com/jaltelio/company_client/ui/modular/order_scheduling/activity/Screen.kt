package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What a user does and sees on the order screens, under Robolectric. */
object Screen {
    private val kernel = com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java

    /** Lays the list out as the screen would (tall enough for every row) and reads [id] of each row. */
    fun rows(list: RecyclerView, id: Int): List<String> {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    fun clickRow(list: RecyclerView, position: Int) {
        rows(list, View.NO_ID)
        list.getChildAt(position).performClick()
    }

    /** A tap a second on, past ViewUtil's double-tap guard (TestLogin.login() forgets an earlier test's taps). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    /** The Enter key of a search box: the editor action with its key event. */
    fun pressEnter(edit: EditText) = edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

    /** The list of the drop-down popup (XPopup) lying on top of the activity. */
    fun popupList(activity: Activity): RecyclerView =
        activity.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }.findViewById(R.id.recyclerView)

    /** The pull-up gesture's listener: loads the next page. */
    fun loadMore(layout: SmartRefreshLayout) =
        (kernel.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }.get(layout)
            as com.scwang.smart.refresh.layout.listener.OnLoadMoreListener).onLoadMore(layout)

    /** Whether the layout's footer says there is no more data. */
    fun noMoreData(layout: SmartRefreshLayout): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return kernel.getDeclaredField("mFooterNoMoreData").apply { isAccessible = true }.getBoolean(layout)
    }

    /** Picks a month in the month picker the screen has opened. */
    fun pickMonth(activity: FragmentActivity, year: Int, month: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("time")!!.requireView()
        picker.findViewById<NumberPicker>(R.id.npYear).value = year
        picker.findViewById<NumberPicker>(R.id.npMonth).value = month
        picker.findViewById<View>(R.id.tvSure).performClick()
    }
}
