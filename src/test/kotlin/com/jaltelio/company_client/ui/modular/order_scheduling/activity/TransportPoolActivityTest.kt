/*
 * Exercises the transport pool: the vehicle count, filtering by dispatch state through a popup,
 * searching by plate, and a vehicle's info screen with its licence preview. It also checks that
 * picking a state starts paging again and that refreshes end when the server is gone or refuses.
 * The count label changes with each filter, so tests wait on it after every reload. The second
 * test sets DataServer.mUserEnterpriseId to 0 and logs in again at the end to undo it.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.popup
import com.jaltelio.company_client.TestScreens.pressEnter
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServerRule
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.entity.LocalMedia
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

/** The transport pool by dispatch state and plate, and a fleet vehicle's info with its licence. */
@RunWith(RobolectricTestRunner::class)
class TransportPoolActivityTest {
    companion object {
        /**
         * One stub server for the whole class.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    /**
     * Reads a VehInfoActivity TextView as a String.
     */
    private fun VehInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fleetByStateAndPlateThenAVehicleWithItsLicence() {
        val pool = Robolectric.buildActivity(TransportPoolActivity::class.java).setup().get()
        val list = pool.findViewById<RecyclerView>(R.id.recyclerView)
        val count = pool.findViewById<TextView>(R.id.tvCount)
        // Five vehicles in all before any filter is applied.
        TestLooper.waitUntil { count.text.toString() == "共5辆" }

        pool.findViewById<View>(R.id.layState).performClick()
        // The state filter is a popup with its own list. row(4) is its fifth choice, which leaves
        // the three vehicles in transit checked below.
        popup(pool)!!.findViewById<RecyclerView>(R.id.recyclerView).row(4).performClick()
        TestLooper.waitUntil { count.text.toString() == "共3辆" }
        assertEquals(listOf("运输中", "运输中", "运输中"), rows(list, R.id.tvState))

        pool.findViewById<View>(R.id.imgSearch).performClick()
        val search = pool.findViewById<EditText>(R.id.etSearch)
        // The search matches part of a plate: both 豫A45678 and 豫A56789 contain 5678. List rows
        // show the plate, then "|" and a number.
        search.setText("5678")
        pressEnter(search)
        TestLooper.waitUntil { rows(list, R.id.vehNo) == listOf("豫A45678 | 10", "豫A56789 | 11") }

        list.row(0).performClick()
        // The info screen is built from the Intent the row click started, so it loads the vehicle
        // that the list passes.
        val vehicle = Robolectric.buildActivity(VehInfoActivity::class.java, shadowOf(pool).nextStartedActivity).setup().get()
        // The info screen shows the number in brackets after the plate, unlike the list's "|"
        // form.
        TestLooper.waitUntil { vehicle.text(R.id.vehNo) == "豫A45678(10)" }
        assertEquals("运输中", vehicle.text(R.id.tvState))
        assertEquals("新能源（电）-混凝土搅拌运输车", vehicle.text(R.id.vehType))

        // The licence picture reaches the preview as a LocalMedia whose path is the file's URL.
        tap(vehicle.findViewById<View>(R.id.tvLook))
        val preview = shadowOf(vehicle).nextStartedActivity
        assertEquals(PictureExternalPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("https://app.service.example/files/licence-1.png",
            preview.getParcelableArrayListExtra<LocalMedia>("previewSelectList")!![0].path)
    }

    @Test
    fun pagingStartsAgainOnAStatePickAndRefusedOrFailedRefreshesEnd() {
        val pool = Robolectric.buildActivity(TransportPoolActivity::class.java).setup().get()
        val list = pool.findViewById<RecyclerView>(R.id.recyclerView)
        val count = pool.findViewById<TextView>(R.id.tvCount)
        val refresh = pool.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestLooper.waitUntil { count.text.toString() == "共5辆" }
        refresh.loadMore()
        // Reaching the last page first lets the test show that the next state pick clears the
        // no-more-data flag.
        TestLooper.waitUntil { refresh.noMoreData }
        pool.findViewById<View>(R.id.layState).performClick()
        popup(pool)!!.findViewById<RecyclerView>(R.id.recyclerView).row(4).performClick()
        TestLooper.waitUntil { count.text.toString() == "共3辆" }
        // A state pick starts paging again, so the flag must be off.
        assertFalse(refresh.noMoreData)

        pool.findViewById<View>(R.id.imgSearch).performClick()
        val search = pool.findViewById<EditText>(R.id.etSearch)
        search.setText("5678")
        pressEnter(search)
        TestLooper.waitUntil { rows(list, R.id.vehNo) == listOf("豫A45678 | 10", "豫A56789 | 11") }

        // No server, then a refusing one: the refresh (which empties the list first) ends either way.
        TestLogin.whileServerDown {
            refresh.autoRefresh()
            // With the load failing, the test waits until the list no longer holds the two search
            // hits, the refresh is back at None and the loading dialog is gone.
            TestLooper.waitUntil { list.adapter!!.itemCount != 2 && refresh.state == RefreshState.None && !pool.loadingDialog.isShowing }
        }
        DataServer.mUserEnterpriseId = 0
        refresh.autoRefresh()
        // The refusal is shown as the server's message, and the refresh must still end.
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "无权查看该企业的数据" && refresh.state == RefreshState.None }
        // Logs in again, which puts back the enterprise id for later tests.
        TestLogin.login()
    }
}
