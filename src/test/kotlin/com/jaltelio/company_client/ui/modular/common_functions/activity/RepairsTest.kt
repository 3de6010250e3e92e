/*
 * Tests the device-repair list and the fault report form. The list must show its seeded rows and
 * reach its end, and a report filed for a tank picked from the device dialog must then appear on
 * the list with its state and its state's colour. Two more tests cover how a reload and a failed
 * page behave while the user scrolls, and the form's 100-character description limit and device
 * reset. pickDevice opens the "device_no" dialog fragment, narrows its two devices by searching
 * and checks the form shows the one picked. The server is shared by the class, and inserted copies
 * are removed in finally.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.next
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.ui.view.DeviceNoFragmentDialog
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepairsTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    private fun repairList(): DeviceRepairActivity = Robolectric.buildActivity(DeviceRepairActivity::class.java).setup().get()

    private fun DeviceRepairActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    /** Opens the device list of [repair] and picks the device numbered [equipmentNo], found by search. */
    private fun pickDevice(repair: RepairActivity, equipmentNo: String) {
        repair.findViewById<View>(R.id.lay_deviceNo).performClick()
        // The dialog fragment is looked up by tag on each pass and cast as nullable, since it may
        // not exist or have a view yet.
        TestLooper.waitUntil { (repair.supportFragmentManager.findFragmentByTag("device_no") as DeviceNoFragmentDialog?)?.view != null }
        val dialog = repair.supportFragmentManager.findFragmentByTag("device_no") as DeviceNoFragmentDialog
        val devices = dialog.requireView().findViewById<RecyclerView>(R.id.popRecyclerView)
        // The dialog lists two devices of the selected kind once they load.
        TestLooper.waitUntil { devices.adapter?.itemCount == 2 }
        // The last three characters of the number are enough to narrow the list to one device.
        dialog.requireView().findViewById<EditText>(R.id.et_search).setText(equipmentNo.takeLast(3))
        TestLooper.waitUntil { devices.adapter?.itemCount == 1 }
        devices.row(0).performClick()
        assertEquals(equipmentNo, repair.findViewById<TextView>(R.id.etDeviceNo).text)
    }

    @Test
    fun listsRepairReportsToTheEndOfTheList() {
        val list = repairList()
        TestLooper.waitUntil { list.rows().adapter!!.itemCount >= 2 }
        val listed = list.rows().adapter!!.itemCount
        // The last row holds the oldest seeded report; the row before it is the next oldest.
        assertEquals("豫A·D3011", list.rows().text(listed - 1, R.id.tv_number))
        assertEquals("已解决", list.rows().text(listed - 1, R.id.tv_ex_state))
        assertEquals("余量读数不变", list.rows().text(listed - 2, R.id.tv_ex_des))
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        refresh.loadMore()
        // Load-more finds nothing more, and the count stays unchanged.
        TestLooper.waitUntil { refresh.noMoreData }
        assertEquals(listed, list.rows().adapter!!.itemCount)
    }

    @Test
    fun reportsAFaultForATankPickedFromTheDeviceList() {
        val list = repairList()
        TestLooper.waitUntil { list.rows().adapter!!.itemCount >= 2 }
        val listed = list.rows().adapter!!.itemCount
        list.findViewById<View>(R.id.btn).performClick()
        val repair = next<RepairActivity>(list)
        repair.findViewById<RadioButton>(R.id.rb_mor).performClick()
        // Choosing the mortar kind relabels the device field, and the device list then offers
        // tanks.
        assertEquals("砂浆罐编号", repair.findViewById<TextView>(R.id.tv_no).text)
        pickDevice(repair, "SJG-002")
        repair.findViewById<EditText>(R.id.etPerson).setText("王敏")
        repair.findViewById<EditText>(R.id.etPhone).setText("13903710002")
        repair.findViewById<EditText>(R.id.etDesc).setText("搅拌电机异响")
        repair.findViewById<View>(R.id.btn_submit).performClick()
        TestLooper.waitUntil { repair.isFinishing }
        val stored = StubServer.store.rows("repairs").last()
        // The store keeps the device's own number, not the label shown, together with the type for
        // tanks.
        assertEquals("MP2024000102" to "2", stored.str("deviceNo") to stored.str("type"))
        TestLooper.waitUntil { list.rows().adapter!!.itemCount == listed + 1 }
        assertEquals("SJG-002", list.rows().text(0, R.id.tv_number))
        assertEquals("未处理", list.rows().text(0, R.id.tv_ex_state))

        // taken on: the row shows its new state in that state's colour
        stored.addProperty("mainState", "2")
        list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        TestLooper.waitUntil { list.rows().text(0, R.id.tv_ex_state) == "已接单" }
        assertEquals(list.getColor(R.color.colorPrimary), list.rows().row(0).findViewById<TextView>(R.id.tv_ex_state).currentTextColor)
    }

    @Test
    fun aReloadDropsItsRowsAtOnceAndAFailedPageIsAskedForAgain() {
        // Each call inserts twenty deep copies of the first report without its id and returns what
        // insert gave back, which is later used to remove the copies.
        val copies = { List(20) { StubServer.store.insert("repairs", StubServer.store.rows("repairs").first().deepCopy().apply { remove("id") }) } }
        copies()
        val list = repairList()
        // With the copies the store holds more than one page, so page 1 is exactly 20 rows.
        TestLooper.waitUntil { list.rows().adapter!!.itemCount == 20 }
        // a report filed on the next screen reloads the list, and the user scrolls before page 1 comes
        EventBus.getDefault().post(MessageEvent("refresh_repair_list"))
        list.rows().scrollBy(0, 3000)
        // The count must settle at exactly 20, so the scroll made during the reload adds no page
        // on top of it.
        TestLooper.waitUntil { list.rows().adapter!!.itemCount == 20 }

        val refresh = list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        TestLogin.whileServerDown {
            // The failed page must not count as loaded, so the next load-more asks for the same
            // page again.
            refresh.autoLoadMore()
            TestLooper.waitUntil { refresh.state != RefreshState.None }
            TestLooper.waitUntil { refresh.state == RefreshState.None }
        }
        val added = copies()
        try {
            refresh.autoLoadMore() // page 2 again, now the two seeded reports
            TestLooper.waitUntil { list.rows().adapter!!.itemCount == 22 }
        } finally {
            added.forEach { StubServer.store.remove("repairs", it) }
        }
    }

    @Test
    fun submitWaitsForADescriptionOfAtMostOneHundredCharacters() {
        val repair = Robolectric.buildActivity(RepairActivity::class.java).setup().get()
        val submit = repair.findViewById<View>(R.id.btn_submit)
        // Picks a device of the default kind before the description is filled in.
        pickDevice(repair, "豫A·D3022")
        repair.findViewById<EditText>(R.id.etPerson).setText("李强")
        repair.findViewById<EditText>(R.id.etPhone).setText("13903710001")
        // Device, person and phone are set, but without a description submit stays disabled.
        assertFalse(submit.isEnabled)

        val description = repair.findViewById<EditText>(R.id.etDesc)
        // Five characters repeated 24 times make 120; the field keeps the first 100 and shows the
        // limit toast.
        description.setText("刹车灯不亮".repeat(24))
        assertEquals("故障描述最多输入100字", toast())
        assertEquals(100, description.text.length)
        assertTrue(submit.isEnabled)

        // another kind of device drops the one picked
        repair.findViewById<RadioButton>(R.id.rb_mor).performClick()
        // Switching the device kind clears the device picked before, which disables submit again.
        assertEquals("", repair.findViewById<TextView>(R.id.etDeviceNo).text.toString())
        assertFalse(submit.isEnabled)
    }
}
