/*
 * Opens the enterprise detail screen with an enterprise id, the way the map's enterprise sheet
 * starts it, after logging in against a per-class stub server. One id belongs to the logged-in
 * account and fills the name, address, vehicle count and tank count. Another id is refused, and
 * the server's message shows as a toast.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.content.Intent
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.stubs.server.StubServerRule
import kotlinx.android.synthetic.main.activity_enterprise_detail.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnterpriseDetailActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() = TestLogin.login()

    private fun open(id: String) = Robolectric.buildActivity(EnterpriseDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EnterpriseDetailActivity::class.java).putExtra("id", id)).setup().get()

    @Test
    fun detailShowsTheEnterpriseWithItsVehicleAndTankCounts() {
        val activity = open("1001")
        // The fields fill after an asynchronous request, so the wait watches the name until it is
        // no longer empty.
        TestLooper.waitUntil { activity.tvName.text.isNotEmpty() }
        assertEquals("郑州星河商砼有限公司", activity.tvName.text.toString())
        assertEquals("河南省郑州市金水区经三路68号", activity.tvAddress.text.toString())
        assertEquals("7", activity.tvVehicleNum.text.toString())
        assertEquals("2", activity.tvPotNum.text.toString())
    }

    @Test
    fun anotherEnterpriseIsRefused() {
        // Nothing on the screen's fields is asserted here; the refusal shows only as the latest
        // toast.
        open("1002")
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("未找到该对象", ShadowToast.getTextOfLatestToast())
    }
}
