/*
 * Tests the vehicle list's status and pass filters, the separate plate search screen, and the
 * vehicle detail screen. Each filter is picked from a popup through pick. The detail helper waits
 * for the plate to show, then returns the screen with the visibility of its four pass rows, in the
 * order lay_ct, lay_hj, lay_cj, lay_red. Failure tests stop the server and then restart it, so
 * loads are tried both when the server is down and when it refuses. Each time they check that the
 * spinners and the loading dialog end.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.popup
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VehiclesManagerActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val activity by lazy { Robolectric.buildActivity(VehiclesManagerActivity::class.java).setup().get() }
    /**
     * A getter, so each read finds the RecyclerView on the lazily built activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        StubServer.start() // harmless when running; a test that stopped it may have failed
        TestLogin.login()
    }

    /**
     * Tapping the cell opens its popup; tapping the row with that label applies the filter.
     */
    private fun pick(cell: Int, label: String) {
        tap(activity.findViewById(cell))
        tap(row(popup(activity)!!.findViewById(R.id.recyclerView), label))
    }

    /** The detail [intent] opens, once it shows [plate]; which pass rows it shows. */
    private fun detail(intent: Intent, plate: String): Pair<VehicleDetailActivity, List<Boolean>> {
        val detail = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tv_no).text == plate }
        // True means the pass row is visible.
        return detail to listOf(R.id.lay_ct, R.id.lay_hj, R.id.lay_cj, R.id.lay_red).map { detail.findViewById<View>(it).visibility == View.VISIBLE }
    }

    @Test
    fun filtersVehiclesByStateAndPassAndSearchesOnlyAListedOne() {
        TestLooper.waitUntil { rows(list).size == 5 }
        pick(R.id.lay_status, "在线")
        // The "在线" filter leaves three of the five vehicles.
        TestLooper.waitUntil { rows(list) == listOf("豫A12345 在线", "豫A34567 在线", "豫B56789 在线") }
        pick(R.id.lay_pass, "无通行证")
        // The two filters combine: one vehicle is online and has no pass.
        TestLooper.waitUntil { rows(list) == listOf("豫A34567 在线") }
        pick(R.id.lay_pass, "红警通行证")
        // With no match the list shows a single placeholder row.
        TestLooper.waitUntil { rows(list) == listOf("很抱歉，暂时没有数据") }
        tap(activity.findViewById(R.id.search))
        // Search is refused while the list is empty, so no search screen starts.
        assertEquals("暂无数据，无法搜索~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchesAPlateAndOpensItsDetail() {
        TestLooper.waitUntil { rows(list).size == 5 }
        tap(activity.findViewById(R.id.search))
        // Builds the search screen from the intent that the list's search button started.
        val search = Robolectric.buildActivity(SearchVehicleActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        tap(search.findViewById(R.id.img_search))
        // An empty search shows a prompt toast.
        assertEquals("请输入车牌号查询", ShadowToast.getTextOfLatestToast())
        // A partial plate is enough: "A3" matches 豫A34567.
        search.findViewById<EditText>(R.id.et_search).setText("A3")
        tap(search.findViewById(R.id.img_search))
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { rows(found) == listOf("豫A34567 在线") }

        tap(row(found, "豫A34567"))
        val (detail, passes) = detail(shadowOf(search).nextStartedActivity, "豫A34567")
        assertEquals(listOf("干混砂浆运输车", "在线"), listOf(R.id.tv_lx, R.id.tv_zt).map { detail.findViewById<TextView>(it).text.toString() })
        // This vehicle holds no pass, so all four pass rows are hidden.
        assertEquals(listOf(false, false, false, false), passes)
        tap(detail.findViewById(R.id.image_location))
        // The location icon starts an activity that carries the plate in the vehicle_id extra.
        assertEquals("豫A34567", shadowOf(detail).nextStartedActivity.getStringExtra("vehicle_id"))
    }

    @Test
    fun aFailedOrRefusedLoadEndsItsSpinnerAndTheDetailsLoading() {
        TestLooper.waitUntil { rows(list).size == 5 }
        tap(activity.findViewById(R.id.search))
        val search = Robolectric.buildActivity(SearchVehicleActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("A3")
        // Collects the refresh layouts of both screens so that each is checked under the same
        // conditions.
        val refreshes = listOf(activity, search).map { it.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
        StubServer.stop()
        // The detail for vehicle 4 opens while the server is down; it must show its failure toast
        // and close its loading dialog.
        Robolectric.buildActivity(VehicleDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VehicleDetailActivity::class.java).putExtra("id", 4)).setup()
        TestLooper.waitUntil { toast() == "获取车辆详情失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Each screen's refresh must return to RefreshState.None after the failed request.
        for (refresh in refreshes) {
            refresh.autoRefresh()
            frames()
            TestLooper.waitUntil { refresh.state == RefreshState.None }
        }

        StubServer.start() // forgets the login: the replies are refusals
        // The same check repeated while every request is refused.
        for (refresh in refreshes) {
            refresh.autoRefresh()
            frames()
            TestLooper.waitUntil { refresh.state == RefreshState.None }
        }
    }

    @Test
    fun aDetailShowsOnlyThePassesHeldAndAnUnknownVehicleIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VehicleDetailActivity::class.java).putExtra("id", 4)
        // Vehicle 4 shows only its first and last pass rows.
        assertEquals(listOf(true, false, false, true), detail(intent, "豫A45678").second)
        // putExtra replaces the id with 99 on the same intent; the unknown id is refused with a
        // toast.
        Robolectric.buildActivity(VehicleDetailActivity::class.java, intent.putExtra("id", 99)).setup()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "车辆不存在" }
    }
}
