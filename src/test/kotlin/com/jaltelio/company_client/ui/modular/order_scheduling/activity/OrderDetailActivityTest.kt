/*
 * Drives the order detail screen against a stub server shared by the whole class. It covers
 * approving and rejecting a pending order, a scheduled order with its tasks, a closed order and an
 * unknown order, a reload after the order changed on the server, and failures while the server is
 * down. Each test logs in, opens the activity with an orderNo extra, then polls with
 * TestLooper.waitUntil until the asynchronous load has filled a view before asserting. Review
 * actions go through a confirm dialog, and their effect is checked in StubServer.store as well as
 * on screen. Because the store lives for the whole class, the test that edits a shared order puts
 * its state back.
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
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reviewing a pending order, and the detail of an order with its tasks. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Runs before every test, so each one starts from a fresh login whatever an earlier test left
     * behind.
     */
    @Before
    fun login() = TestLogin.login()

    /**
     * setup() takes the activity through create, start and resume. The order load it triggers
     * finishes later, so callers poll with TestLooper.waitUntil before reading views.
     */
    private fun open(orderNo: String) =
        Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("orderNo", orderNo)).setup().get()

    /**
     * Reads a TextView's text as a String so it can be compared with assertEquals. A missing view
     * ends in an exception rather than a failed assertion.
     */
    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Looks up the order row by orderNo in the stub store and reads its state as a string; the !!
     * fails the test at once if the order is missing. In these tests state "0" is pending,
     * approval gives "1" and rejection gives "5".
     */
    private fun stateOf(orderNo: String) = StubServer.store.find("orders", "orderNo", orderNo)!!.str("state")

    /**
     * Works on whichever dialog was shown last, so it must be called right after the tap that
     * opens the confirm dialog. A null reason leaves the text field untouched, which is how the
     * rejection test submits an empty reason.
     */
    private fun confirmLatestDialog(reason: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        reason?.let { dialog.findViewById<EditText>(R.id.etContent).setText(it) }
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun reviewListOpensAnOrderOverItsQuotaAndApprovesIt() {
        val review = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("state", "0")).setup().get()
        val list = review.findViewById<RecyclerView>(R.id.recyclerView)
        // Pending orders of every month (other tests here may have reviewed some).
        TestLooper.waitUntil { rows(list, R.id.tvNo).containsAll(listOf("DD2406001", "DD2405001")) }
        // Every loaded row must carry the same status text, showing that the state "0" extra
        // filters the list.
        assertEquals(setOf("待审核"), rows(list, R.id.tvState).toSet())

        // The position is looked up by order number because the list's length and order are not
        // fixed.
        list.row(rows(list, R.id.tvNo).indexOf("DD2405001")).performClick()
        // nextStartedActivity pops the Intent that the row click started. Building the detail
        // activity from it checks what the list passes, and keeps the list activity alive so it
        // can react to the approval.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(review).nextStartedActivity).setup().get()
        // tvIsOverCount is only filled once the load returns, so a non-empty value marks the
        // detail as loaded.
        TestLooper.waitUntil { detail.text(R.id.tvIsOverCount).isNotEmpty() }
        assertEquals("待审核", detail.text(R.id.tvOrderStatus))
        assertEquals("超额", detail.text(R.id.tvIsOverCount))

        tap(detail.findViewById(R.id.btnAccept))
        // No reason is typed: approving needs none.
        confirmLatestDialog()
        // Waits on the server-side state, not the screen, so the test shows the approval reached
        // the stub server.
        TestLooper.waitUntil { stateOf("DD2405001") == "1" }
        // The review list hears of it and drops the order.
        TestLooper.waitUntil { rows(list, R.id.tvNo).let { "DD2406001" in it && "DD2405001" !in it } }
    }

    @Test
    fun rejectingNeedsAReason() {
        val detail = open("DD2405002")
        // Waiting for this exact value both marks the load as done and checks that this order is
        // within its quota.
        TestLooper.waitUntil { detail.text(R.id.tvIsOverCount) == "未超额" }

        tap(detail.findViewById(R.id.btnReject))
        // Confirming with an empty reason must be refused with a toast, and the stored state must
        // stay "0".
        confirmLatestDialog()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "请填写拒绝原因" }
        assertEquals("0", stateOf("DD2405002"))

        // The second reject opens a new dialog, which confirmLatestDialog picks up because it is
        // now the latest one.
        tap(detail.findViewById(R.id.btnReject))
        confirmLatestDialog("工地资料不全")
        TestLooper.waitUntil { stateOf("DD2405002") == "5" }
        // The typed reason is kept on the order row as rejectReason.
        assertEquals("工地资料不全", StubServer.store.find("orders", "orderNo", "DD2405002")!!.str("rejectReason"))
    }

    @Test
    fun scheduledOrderShowsItsTasksAndLinksToSchedulingAndTasks() {
        val detail = open("DD2405003")
        val tasks = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The task count doubles as the signal that the load has finished.
        TestLooper.waitUntil { detail.text(R.id.tvTaskNumber) == "3" }
        assertEquals("调度中", detail.text(R.id.tvOrderStatus))
        // Rows and states are compared in list order, so any change to the sorting fails this
        // test.
        assertEquals(listOf("RW2405003-01", "RW2405003-02", "RW2405003-03"), rows(tasks, R.id.tvTaskNo))
        assertEquals(listOf("运输中", "已签收", "已拒绝"), rows(tasks, R.id.tvState))

        // The scheduling row must open OrderInfoActivity with the same orderNo.
        detail.findViewById<View>(R.id.layoutScheduling).performClick()
        val info = shadowOf(detail).nextStartedActivity
        assertEquals(OrderInfoActivity::class.java.name, info.component!!.className)
        assertEquals("DD2405003", info.getStringExtra("orderNo"))

        // row(1) is the second task, so the Intent must carry RW2405003-02; this shows that a row
        // passes its own task number.
        tasks.row(1).performClick()
        assertEquals("RW2405003-02", shadowOf(detail).nextStartedActivity.getStringExtra("taskNo"))
    }

    @Test
    fun closedOrderShowsItsReasonAndAnUnknownOneIsRefused() {
        val closed = open("DD2405005")
        // The status text marks the load. The close reason sits in layoutClosed, which must be
        // visible.
        TestLooper.waitUntil { closed.text(R.id.tvOrderStatus) == "已关闭" }
        assertEquals("工地暂停施工", closed.text(R.id.tvReason))
        assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.layoutClosed).visibility)

        // DD0000000 is absent from the store, so the screen must report it with a toast. The
        // activity is not kept because only the toast is checked.
        open("DD0000000")
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "订单不存在" }
    }

    @Test
    fun orderRejectedElsewhereLosesItsReviewBarOnRefresh() {
        val detail = open("DD2405012")
        TestLooper.waitUntil { detail.text(R.id.tvIsOverCount).isNotEmpty() }
        // The row is edited in place in the store, so the next load sees the change without going
        // through the screen.
        val order = StubServer.store.find("orders", "orderNo", "DD2405012")!!
        // Setting state 5 behind the screen's back imitates a rejection made elsewhere.
        order.addProperty("state", 5)
        // autoRefresh starts pull-to-refresh from code, which reloads the order.
        detail.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        TestLooper.waitUntil { detail.text(R.id.tvOrderStatus) == "已关闭" }
        // After the reload the accept/reject bar must be hidden and the address row shown, so the
        // layout follows the new state rather than keeping the old one.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.bottomCheck).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layAddress).visibility)
        // Puts the shared order back to pending so that other tests here that open DD2405012 still
        // find it reviewable.
        order.addProperty("state", 0)
    }

    @Test
    fun failedReviewAndFailedLoadEndTheLoadingWithAMessage() {
        val detail = open("DD2405012")
        TestLooper.waitUntil { detail.text(R.id.tvIsOverCount).isNotEmpty() }
        // whileServerDown runs the block with the stub server unreachable, so both the review call
        // and a fresh load fail.
        TestLogin.whileServerDown {
            tap(detail.findViewById(R.id.btnAccept))
            confirmLatestDialog()
            // Both conditions are required: the failure path must hide the loading dialog as well
            // as show the message.
            TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "操作失败" && !detail.loadingDialog.isShowing }

            // Opened inside the block so that its very first load fails.
            val failed = open("DD2405003")
            TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "获取订单信息失败" && !failed.loadingDialog.isShowing }
        }
    }
}
