/*
 * Exercises the in-transit task list: the first page, searching by site name, the month filter,
 * paging to the end, and how a refresh ends when the server refuses or is gone. Each filter change
 * reloads asynchronously, so tests wait on the task-number column. The second test changes the
 * global login state in DataServer and stops the stub server. It restores both at the end so that
 * later tests in the class find a running server and a valid login.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.pickMonth
import com.jaltelio.company_client.TestScreens.pressEnter
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The tasks in transit, by site search and by month. */
@RunWith(RobolectricTestRunner::class)
class TaskActivityTest {
    companion object {
        /**
         * A class rule, so the server stopped and restarted in the second test is the same one
         * every test uses.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    @Test
    fun tasksInTransitBySiteAndMonth() {
        val activity = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The unfiltered list holds these four tasks in this exact order; later steps check for
        // this count again after the search is cleared.
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo) == listOf("RW202612010001", "RW2405010-01", "RW2405008-01", "RW2405003-01") }

        activity.findViewById<View>(R.id.imgSearch).performClick()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        // Enter with an empty field is refused locally with a toast, so the assertion needs no
        // wait.
        pressEnter(search)
        assertEquals("请输入工地名称", ShadowToast.getTextOfLatestToast())
        search.setText("郑东")
        pressEnter(search)
        // The site search narrows the list to the one matching task.
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo) == listOf("RW2405008-01") }

        activity.findViewById<View>(R.id.tvCancel).performClick()
        // Cancelling the search brings back the unfiltered four tasks.
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo).size == 4 }
        activity.findViewById<View>(R.id.tvMonth).performClick()
        // pickMonth chooses May 2024 in the month picker, which leaves two tasks.
        pickMonth(activity, 2024, 5)
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo) == listOf("RW2405008-01", "RW2405003-01") }

        list.row(1).performClick()
        // In the filtered list row(1) is RW2405003-01, so the started Intent must carry that
        // taskNo.
        assertEquals("RW2405003-01", shadowOf(activity).nextStartedActivity.getStringExtra("taskNo"))
    }

    @Test
    fun searchAfterTheLastPageThenRefusedAndFailedRefreshesEnd() {
        val activity = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo).size == 4 }
        // Asks for the next page. Here it brings nothing more, so the layout ends in the
        // no-more-data state.
        refresh.loadMore()
        TestLooper.waitUntil { refresh.noMoreData }

        activity.findViewById<View>(R.id.imgSearch).performClick()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        search.setText("郑东")
        pressEnter(search)
        TestLooper.waitUntil { rows(list, R.id.tvTaskNo) == listOf("RW2405008-01") }
        // A new search starts paging again, so the no-more-data flag must be cleared.
        assertFalse(refresh.noMoreData)

        // A refusing server, then none at all: the refresh ends either way.
        DataServer.mUserEnterpriseId = 0
        refresh.autoRefresh()
        // The refusal reaches the screen as the server's message, and the refresh must still
        // finish with the layout back at None.
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "无权查看该企业的数据" && refresh.state == RefreshState.None }
        // Logs in again before stopping the server, so the next failure comes from the missing
        // server alone.
        TestLogin.login()
        // The server stays down until start() below.
        StubServer.stop()
        refresh.autoRefresh()
        // The refresh must end and the loading dialog close even with no server to answer.
        TestLooper.waitUntil {
            ShadowToast.getTextOfLatestToast() == "获取任务失败" && refresh.state == RefreshState.None && !activity.loadingDialog.isShowing
        }
        // Restarts the server and logs in again so that any later test finds the server and login
        // as before.
        StubServer.start()
        TestLogin.login()
    }
}
