/*
 * Covers the notice list and notice detail screens. The first test checks that the list loads five
 * notices, shows the footer's "no more" text when page two is empty, and opens the detail screen
 * with the tapped notice's id. On the detail screen, the DWebView's JavaScript bridge must answer
 * with the user token and notice id as JSON. The second test calls the pull-down listener directly
 * so that a row tap lands while page one is reloading; it then checks that a failed load-more
 * closes its dialog. Each test logs in first against a server shared by the class.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.texts
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServerRule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

@RunWith(RobolectricTestRunner::class)
class NoticeActivitiesTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun logIn() = TestLogin.login()

    @Test
    fun announcementsListPageEndAndDetailBridgeGivesTheToken() {
        val list = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter count is awaited first because the list fills after a server reply.
        TestLooper.waitUntil { recycler.adapter!!.itemCount == 5 }
        // measure and layout give the RecyclerView a size, so it creates child views; without them
        // getChildAt(0) would return null. A height of 2000 leaves room for all five rows.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 2000)
        assertEquals("春节期间运输安排", recycler.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)

        // The second page is empty: the footer says there is no more.
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        // Load-more is over once the state returns to None; the item count is only checked after
        // that.
        TestLooper.waitUntil { refresh.state == RefreshState.None }
        assertEquals(5, recycler.adapter!!.itemCount)
        assertTrue(texts(refresh.refreshFooter!!.view).contains(list.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)))

        recycler.getChildAt(0).performClick()
        // The tap only queues an intent; Robolectric hands it back here without starting the
        // activity.
        val opened = shadowOf(list).nextStartedActivity
        assertEquals("5", opened.getStringExtra("id"))
        // The detail screen is built from that same intent, so it reads the id extra the list put
        // there.
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, opened).setup().get()
        // The bridge is registered under DWebView's default namespace and cast to the activity's
        // JsApi, so its methods can be called directly.
        val bridge = shadowOf(detail.findViewById<DWebView>(R.id.webview)).getJavascriptInterface(DWebView.DEFAULT_NAMESPACE)
            as NoticeDetailActivity.JsApi
        var reply = ""
        // A null reply becomes "", which JSONObject would reject. The reply is read right after
        // this call, so the handler has to run before getDeviceInfo returns.
        bridge.getDeviceInfo(null, CompletionHandler { reply = it ?: "" })
        val data = JSONObject(reply).getJSONObject("data")
        assertEquals(DataServer.mUserToken, data.getString("token"))
        assertEquals("5", data.getString("noticeId"))
    }

    @Test
    fun aRowTappedWhileARefreshLoadsOpensNothingAndAFailedPageEndsTheLoading() {
        val list = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { recycler.adapter!!.itemCount == 5 }
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 2000)
        // The listener is taken from a private field and called directly, so the page-1 reload is
        // in flight at once, without the autoRefresh animation.
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        (SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
            .get(refresh) as OnRefreshListener).onRefresh(refresh) // pulled down: page 1 is on its way
        // The tap comes while the reload runs.
        recycler.getChildAt(0).performClick()
        TestLooper.waitUntil { recycler.adapter!!.itemCount == 5 }
        // No activity was queued by that tap.
        assertNull(shadowOf(list).nextStartedActivity)

        TestLogin.whileServerDown {
            refresh.autoLoadMore()
            // Waiting for the state to leave None first keeps the next wait from passing before
            // the load-more has started.
            TestLooper.waitUntil { refresh.state != RefreshState.None }
            TestLooper.waitUntil { refresh.state == RefreshState.None }
            // The latest dialog is the one shown for the failed page; it has to be closed again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
