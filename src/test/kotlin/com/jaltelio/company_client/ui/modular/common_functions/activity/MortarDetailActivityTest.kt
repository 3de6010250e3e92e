/*
 * Opens MortarDetailActivity for tanks 1 to 4 from the stub server's mortarPots table and checks
 * their figures, charts and actions. open builds the activity with the id extra and waits until
 * tv_id shows the expected number. sheet runs frames before looking up a sheet fragment by tag.
 * The tests cover the weekly bar charts, moving tank 2 to another site, and calibrating its scale
 * through the setting sheet's checks. They also check that an idle tank shows no flow and that an
 * offline tank refuses both actions.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.latestDialogText
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MortarDetailActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() {
        TestLogin.login()
        // the tank's navigation needs the map SDK switched on
        TestLogin.acceptMapPrivacy()
    }

    /** The detail of tank [id], once its number shows. */
    private fun open(id: Int, number: String): MortarDetailActivity {
        // The tank is chosen only by the "id" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), MortarDetailActivity::class.java).putExtra("id", id)
        val activity = Robolectric.buildActivity(MortarDetailActivity::class.java, intent).setup().get()
        TestLooper.waitUntil { activity.findViewById<TextView>(R.id.tv_id).text == number }
        return activity
    }

    private fun MortarDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MortarDetailActivity.sheet(tag: String): View {
        frames()
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
    /**
     * Reads the y value of each entry in the chart's first data set, in index order.
     */
    private fun BarChart.values() = data.dataSets[0].let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
    /**
     * Reads the stored record of tank id; !! fails if no such tank exists.
     */
    private fun pot(id: Int) = StubServer.store.find("mortarPots", "mortarPotId", id)!!

    @Test
    fun showsTheTankWithItsWeekOfOutAndInFlow() {
        val activity = open(1, "SJG-001")
        assertEquals(listOf("绿地滨湖国际城三期", "12500", "30000"), listOf(R.id.tv_szgd, R.id.tv_yl, R.id.tv_rl).map { activity.text(it) })
        // Seven bars, one per day of the week.
        assertEquals(listOf(2.5f, 3f, 1.5f, 4f, 2f, 3.5f, 2f), activity.findViewById<BarChart>(R.id.mortar_bar_chart).values())

        // rb_jin hides the first chart and shows the second chart's own seven values.
        tap(activity.findViewById(R.id.rb_jin))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mortar_bar_chart).visibility)
        assertEquals(listOf(5f, 0f, 6f, 0f, 5f, 0f, 6f), activity.findViewById<BarChart>(R.id.mortar_bar_chart2).values())
    }

    @Test
    fun movesTheTankToAnotherSite() {
        val activity = open(2, "SJG-002")
        tap(activity.findViewById(R.id.btn))
        val sites = activity.sheet("site").findViewById<RecyclerView>(R.id.recyclerViewVehicles)
        // Waits for the site list to load before picking a site by name.
        TestLooper.waitUntil { rows(sites).contains("科学大道人才公寓") }
        tap(row(sites, "科学大道人才公寓"))
        tap(activity.sheet("site").findViewById(R.id.tv_vehicleSure))
        TestLooper.waitUntil { activity.isFinishing }
        // The move finishes the activity and stores the tank's new siteId, "3".
        assertEquals("3", pot(2).str("siteId"))
    }

    @Test
    fun calibratesTheScaleRemotelyOnceAModeAndWeightAreGiven() {
        val activity = open(2, "SJG-002")
        tap(activity.findViewById(R.id.btn_new))
        val sheet = activity.sheet("setting")
        assertEquals("余量：3200", sheet.findViewById<TextView>(R.id.tvYu).text.toString())
        // Confirming with neither clearing nor calibrating chosen is refused in a dialog.
        tap(sheet.findViewById(R.id.btnSure))
        assertEquals("请选择清零或者标定!", latestDialogText())
        tap(sheet.findViewById(R.id.imageWeight))
        tap(sheet.findViewById(R.id.btnSure))
        assertEquals("请标定数值!", latestDialogText())
        // A lone "." counts as no value and gets the same refusal.
        sheet.findViewById<EditText>(R.id.etWeight).setText(".")
        tap(sheet.findViewById(R.id.btnSure))
        assertEquals("请标定数值!", latestDialogText())

        // 2.01 times 1000 is 2009.9999999999998 in floating point: sent rounded.
        sheet.findViewById<EditText>(R.id.etWeight).setText("2.01")
        tap(sheet.findViewById(R.id.btnSure))
        TestLooper.waitUntil { latestDialogText() == "操作成功" }
        // 2010 shows the value was rounded; truncating 2009.9999999999998 would have stored 2009.
        assertEquals("2010", pot(2).str("remainCapacity"))
    }

    @Test
    fun anIdleTankHasNoFlowAndAnOfflineOneCanNeitherMoveNorBeSet() {
        val idle = open(4, "SJG-004")
        // Tank 4 is bound to no site, so it shows a notice in place of the flow chart.
        assertEquals(listOf("闲置中", "该砂浆罐未绑定工地,暂无出料数据"), listOf(idle.text(R.id.tv_szgd), idle.text(R.id.tv_desc)))
        assertEquals(View.GONE, idle.findViewById<View>(R.id.mortar_bar_chart).visibility)

        val offline = open(3, "SJG-003")
        tap(offline.findViewById(R.id.btn))
        assertEquals("该砂浆罐当前为离线状态，无法进行进出工地", latestDialogText())
        tap(offline.findViewById(R.id.btn_new))
        assertEquals("该砂浆罐当前为离线状态，无法进行远程设置", latestDialogText())
        // No sheet fragment was added for the offline tank: both taps stopped at the dialog.
        assertEquals(emptyList<Any>(), offline.supportFragmentManager.fragments)
    }
}
