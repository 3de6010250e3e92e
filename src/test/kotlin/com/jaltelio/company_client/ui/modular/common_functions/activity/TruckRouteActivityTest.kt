/*
 * Tests TruckRouteActivity's dispatch list and the DoPlanRouteActiivty form that assigns a task.
 * On the form, pick opens a field's popup, taps rows by name and confirms. pickTime sets the date
 * and time pickers and confirms. Submitting either shows a validation toast, or saves a
 * lineVehicles row and finishes the form. setUp only logs in, and no test here stops the server.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.next
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.texts
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The dispatch list, and a task assigned to a site, vehicles and a time window. */
@RunWith(RobolectricTestRunner::class)
class TruckRouteActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Worked out when each test instance is created, so the times picked are always the day after
     * the test starts and pass the "not before now" check.
     */
    private val tomorrow = LocalDateTime.now().plusDays(1)

    @Before
    fun setUp() = TestLogin.login()

    /**
     * Opens the form directly, without going through the list.
     */
    private fun openPlan() = Robolectric.buildActivity(DoPlanRouteActiivty::class.java).setup().get()

    /** Opens the field's popup (once its list has arrived), taps the rows and confirms. */
    private fun DoPlanRouteActiivty.pick(field: Int, vararg names: String) {
        // The popup opens only after its list has arrived, so the field is tapped again on each
        // poll until rec_vehicle exists; frames() then binds its rows.
        TestLooper.waitUntil { tap(findViewById(field)); findViewById<RecyclerView>(R.id.rec_vehicle) != null }
        frames()
        names.forEach { tap(row(findViewById(R.id.rec_vehicle), it)) }
        tap(findViewById<Button>(R.id.sure))
    }

    private fun DoPlanRouteActiivty.pickTime(field: Int, time: LocalDateTime) {
        tap(findViewById(field))
        // DatePicker months count from zero, so May (monthValue 5) is passed as 4.
        findViewById<DatePicker>(R.id.datePicker).updateDate(time.year, time.monthValue - 1, time.dayOfMonth)
        findViewById<TimePicker>(R.id.timePicker).apply { hour = time.hour; minute = time.minute }
        tap(findViewById(R.id.tv_time_sure))
    }

    @Test
    fun listDispatchesAndAssignOne() {
        val list = Robolectric.buildActivity(TruckRouteActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows show the site id, the vehicle ids and the time window; the site 9 entry is not on
        // the first page.
        TestLooper.waitUntil { frames(); "工地：1" in texts(rows) }
        assertTrue(texts(rows).containsAll(listOf("车辆：1,2", "2024-05-06 08:00:00 至 2024-05-06 18:00:00")))
        assertFalse("工地：9" in texts(rows))
        list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).loadMore()
        // The next page is empty, so paging ends.
        TestLooper.waitUntil { list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).noMoreData }

        tap(list.findViewById(R.id.btn_plan))
        val plan = next<DoPlanRouteActiivty>(list)
        plan.pick(R.id.lay_1, "龙湖金融岛E区")
        plan.pick(R.id.lay_2, "豫A12345", "豫A34567")
        plan.pickTime(R.id.lay_3, tomorrow.withHour(8).withMinute(0))
        plan.pickTime(R.id.lay_4, tomorrow.withHour(18).withMinute(30))
        // Picked plates are joined with a comma, in the order tapped.
        assertEquals("豫A12345,豫A34567", plan.findViewById<TextView>(R.id.tv_vehicle).text.toString())
        tap(plan.findViewById(R.id.tv_sure))
        TestLooper.waitUntil { plan.isFinishing }

        assertEquals("任务指派成功", ShadowToast.getTextOfLatestToast())
        val saved = StubServer.store.rows("lineVehicles").last()
        // The store keeps ids rather than names: site 2 and vehicles "1,3". The end time is the
        // date followed by 18:30:00, with zero seconds.
        assertEquals(listOf("2", "1,3", "%s 18:30:00".format(tomorrow.toLocalDate())),
            listOf(saved.str("siteId"), saved.str("vehicleIds"), saved.str("endTime")))
        // The list refreshes after the form finishes and shows the new site 2 task.
        TestLooper.waitUntil { frames(); "工地：2" in texts(rows) }
    }

    @Test
    fun assignmentNeedsASiteAndAWindowFromNowOn() {
        val plan = openPlan()
        // Counts the stored rows so the end of the test can show that no rejected submit added
        // one.
        val stored = StubServer.store.rows("lineVehicles").size
        tap(plan.findViewById(R.id.tv_sure))
        // Submitting with no site picked shows this toast first.
        assertEquals("请选择要到达的工地", ShadowToast.getTextOfLatestToast())

        plan.pick(R.id.lay_1, "绿地滨湖国际城三期")
        plan.pick(R.id.lay_2, "豫A23456")
        // A start time of yesterday is rejected against the current time.
        plan.pickTime(R.id.lay_3, LocalDateTime.now().minusDays(1))
        plan.pickTime(R.id.lay_4, tomorrow)
        tap(plan.findViewById(R.id.tv_sure))
        assertEquals("任务开始时间应不小于当前时间", ShadowToast.getTextOfLatestToast())

        // The start is now two hours after the end, which is tomorrow at the current time, so the
        // order check rejects it.
        plan.pickTime(R.id.lay_3, tomorrow.plusHours(2))
        tap(plan.findViewById(R.id.tv_sure))
        assertEquals("任务开始时间应不小于结束时间", ShadowToast.getTextOfLatestToast())
        // Lets any pending work run before the count is compared.
        frames()
        assertEquals(stored, StubServer.store.rows("lineVehicles").size)
    }

    @Test
    fun appointedTaskStubOnlyGoesBack() {
        val stub = Robolectric.buildActivity(AppointedTaskActivity::class.java).setup().get()
        assertEquals("指派任务", stub.findViewById<TextView>(R.id.tv_title).text)
        tap(stub.findViewById(R.id.tv_back))
        // The back button finishes the screen.
        assertTrue(stub.isFinishing)
    }
}
