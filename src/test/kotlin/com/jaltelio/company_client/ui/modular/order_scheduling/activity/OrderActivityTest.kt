/*
 * Drives the order list through month choice, paging with the refresh layout, the state filter
 * popup and the site search, all against the stub server. Each load shows a loading dialog, so
 * waiting for it to be hidden marks a finished request. The second test covers a page that fails
 * while the server is down, the retry that follows, and a refresh refused for lack of permission.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.pickMonth
import com.jaltelio.company_client.TestScreens.popup
import com.jaltelio.company_client.TestScreens.pressEnter
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServerRule
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The order list by state and month, with paging and the site search. */
@RunWith(RobolectricTestRunner::class)
class OrderActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    @Test
    fun ordersByMonthWithPagingThenByStateAndSite() {
        // An empty state extra opens the list without a state filter; the filter popup narrows it
        // later.
        val activity = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("state", "")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Waits out the first load before changing the month, so that load's result can't land
        // after the chosen month's rows.
        TestLooper.waitUntil { !activity.loadingDialog.isShowing }
        activity.findViewById<View>(R.id.tvMonth).performClick()
        pickMonth(activity, 2024, 5)
        TestLooper.waitUntil { rows(list, R.id.tvNo).size == 10 }
        assertEquals("2024-05", activity.findViewById<TextView>(R.id.tvMonth).text.toString())

        // Paging: the second page brings the last two orders of May, the third ends the list.
        refresh.loadMore()
        TestLooper.waitUntil { rows(list, R.id.tvNo).size == 12 }
        refresh.loadMore()
        TestLooper.waitUntil { !activity.loadingDialog.isShowing }
        TestLooper.waitUntil { refresh.noMoreData }
        assertEquals(12, rows(list, R.id.tvNo).size)

        activity.findViewById<View>(R.id.layState).performClick()
        // Row 1 of the state popup selects the state whose title is checked below.
        popup(activity)!!.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        TestLooper.waitUntil { rows(list, R.id.tvNo) == listOf("DD2405012", "DD2405002", "DD2405001") }
        assertEquals("待审核", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Changing the filter restarts paging, so the no-more-data mark from the previous list is
        // gone.
        assertFalse(refresh.noMoreData)

        // A site search looks through every state of the month again.
        activity.findViewById<View>(R.id.imgSearch).performClick()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        search.setText("郑东")
        // The search runs on the keyboard's enter action, not on a button.
        pressEnter(search)
        TestLooper.waitUntil { rows(list, R.id.tvNo) == listOf("DD2405012", "DD2405011", "DD2405008", "DD2405005") }
    }

    @Test
    fun failedPageIsAskedAgainAndRefusedOrFailedLoadsEnd() {
        val activity = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("state", "")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestLooper.waitUntil { !activity.loadingDialog.isShowing }
        activity.findViewById<View>(R.id.tvMonth).performClick()
        pickMonth(activity, 2024, 5)
        TestLooper.waitUntil { rows(list, R.id.tvNo).size == 10 }

        // Both waits are needed: the first sees the load start, so the second can't pass at once
        // on the idle state from before it.
        TestLogin.whileServerDown {
            refresh.autoLoadMore()
            TestLooper.waitUntil { refresh.state != RefreshState.None }
            TestLooper.waitUntil { refresh.state == RefreshState.None && !activity.loadingDialog.isShowing }
        }
        // Twelve rows after this load show that the failed second page was requested again rather
        // than skipped.
        refresh.loadMore()
        TestLooper.waitUntil { rows(list, R.id.tvNo).size == 12 }
        // With the stored enterprise id set to 0, the refresh is refused with the server's
        // permission toast and the layout returns to idle.
        DataServer.mUserEnterpriseId = 0
        refresh.autoRefresh()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "无权查看该企业的数据" && refresh.state == RefreshState.None }
        // Logs in again after the enterprise id was overwritten.
        TestLogin.login()
    }
}
