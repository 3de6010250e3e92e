/*
 * Opens the scheduling-info screen for one order against a class-wide stub server and checks the
 * loaded fields, including which optional concrete rows are visible. A second test checks that a
 * failed load while the server is down shows a toast and closes the loading dialog. The only state
 * the two tests share is the login done before each one.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.stubs.server.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** An order's scheduling information, as the order detail's scheduling row opens it. */
@RunWith(RobolectricTestRunner::class)
class OrderInfoActivityTest {
    companion object {
        /**
         * As a class rule, one stub server serves both tests.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    @Test
    fun schedulingInfoOfAnOrder() {
        val intent = Intent().putExtra("orderNo", "DD2405003")
        val activity = Robolectric.buildActivity(OrderInfoActivity::class.java, intent).setup().get()
        // A local helper that reads a TextView as a String; it closes over this activity.
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The order number is only set by the load, so it marks the data as in place.
        TestLooper.waitUntil { text(R.id.tvOrderNo) == "DD2405003" }

        // The cube count carries its unit as part of the text.
        assertEquals("60m³", text(R.id.tvOrderCubeCount))
        assertEquals("24", text(R.id.tvSchedulingCompletedCount))
        // The optional concrete rows the order has are shown, the others hidden.
        assertEquals("聚丙烯纤维", text(R.id.tvFibre))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layFibre).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.laySpecialConcrete).visibility)
        assertEquals("需要", text(R.id.tvTogeInfor))
    }

    @Test
    fun failedLoadEndsTheLoadingWithAMessage() {
        TestLogin.whileServerDown {
            // The activity is built inside the block, so its first load fails.
            val activity = Robolectric.buildActivity(OrderInfoActivity::class.java, Intent().putExtra("orderNo", "DD2405003")).setup().get()
            TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "获取订单信息失败" && !activity.loadingDialog.isShowing }
        }
    }
}
