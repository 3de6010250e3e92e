/*
 * Tests the gate-pass screens end to end. It lists passes and opens one with its vehicles,
 * contracts and contract pictures. It applies for a new pass through the vehicle chooser and the
 * contract screen, then pages the list to its end. It checks that only a reload after an
 * application scrolls to the top, and that incomplete forms are refused. Screens are chained with
 * next, which takes the activity the current one started, and returnResult, which carries a
 * chooser's result back to the intent that asked for it. Tests that add twenty passes to the
 * class-wide store remove them in finally, so the seed alone is left for the others.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.next
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.pickPicture
import com.jaltelio.company_client.TestScreens.returnResult
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.ui.view.ImageViewer
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import com.jaltelio.stubs.server.json
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PassesTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    /**
     * Each call builds a new list activity.
     */
    private fun passList(): PassApprovalActivity = Robolectric.buildActivity(PassApprovalActivity::class.java).setup().get()

    /**
     * Despite its name, rows returns the RecyclerView, not its rows.
     */
    private fun PassApprovalActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Text of the TextView with the given id inside the row at that position.
     */
    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun listsPassesAndOpensOneWithItsVehiclesContractsAndPictures() {
        val list = passList()
        // At least three, not an exact count, because other tests may have stored new passes in
        // the shared store.
        TestLooper.waitUntil { list.rows().adapter!!.itemCount >= 3 }
        val oldest = list.rows().adapter!!.itemCount - 1 // newest first: the seed's first application is last
        // oldest - 2 is the third row from the end, the seed's third application.
        assertEquals("待审批", list.rows().text(oldest - 2, R.id.tv_state))
        assertEquals("常态化通行证", list.rows().text(oldest, R.id.tv_type))

        list.rows().row(oldest).performClick()
        val detail = next<PassDetailActivity>(list)
        // The detail arrives from the server after the activity starts, so its status is awaited
        // before other fields are read.
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tv_status).text == "已出证(TX2024-0012)" }
        assertEquals("经三路—农业路—文化路", detail.findViewById<TextView>(R.id.tv_route).text)
        // seven vehicles: the first six, then all of them once "more" is checked
        val grid = detail.findViewById<GridView>(R.id.myGridView)
        // Six of the seven vehicles are shown until the checkbox is ticked; then the adapter
        // counts all seven.
        assertEquals(6, grid.adapter.count)
        detail.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals(7, grid.adapter.count)

        // The contracts list fills asynchronously; its single row is awaited before being read.
        val contract = detail.findViewById<ListView>(R.id.myListView).also { TestLooper.waitUntil { it.childCount == 1 } }.getChildAt(0)
        assertEquals("HT-2024-001", contract.findViewById<TextView>(R.id.tv_number).text)
        assertEquals("金水区文化路小学改扩建工程", contract.findViewById<TextView>(R.id.tv_building).text)
        // Tapping the second picture opens the viewer with every picture url and the tapped index,
        // so the indicator reads 2/2.
        contract.findViewById<RecyclerView>(R.id.myRecyclerView).row(1).performClick()
        val viewer = next<ImageViewer>(detail)
        assertEquals(StubServer.FILES_URL + "pass-contract-2.png", viewer.intent.getStringArrayListExtra("urls")!![1])
        assertEquals("2/2", viewer.findViewById<TextView>(R.id.tv_indicator).text)
    }

    @Test
    fun appliesForAPassThatIsThenListed() {
        // Storage permissions are granted up front so picking a picture later does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = passList()
        TestLooper.waitUntil { list.rows().adapter!!.itemCount >= 3 }
        // The row count before applying; after the submit the list must show exactly one more.
        val listed = list.rows().adapter!!.itemCount
        list.findViewById<TextView>(R.id.btn_apply).performClick()
        val apply = next<ApplyPassActivity>(list)

        // vehicles, chosen on their own screen
        TestLooper.waitUntil { apply.findViewById<View>(R.id.lay_chooseVehicles) != null }
        apply.findViewById<View>(R.id.lay_chooseVehicles).performClick()
        // The request intent is peeked before next consumes it, so returnResult can answer with
        // the request that asked for it.
        val request = shadowOf(apply).peekNextStartedActivityForResult().intent
        val choose = next<ChooseVehiclesActivity>(apply)
        val vehicles = choose.findViewById<RecyclerView>(R.id.recyclerView)
        vehicles.row(0).performClick()
        vehicles.row(1).performClick()
        // Two taps select two vehicles, and the counter reads the number chosen.
        assertEquals("已选择2辆", choose.findViewById<TextView>(R.id.tv_number).text)
        choose.findViewById<TextView>(R.id.tv_sure).performClick()
        returnResult(choose, apply, request)
        // The chosen plates are joined with commas in the order they were picked.
        assertEquals("豫A·D3011,豫A·D3022", apply.findViewById<TextView>(R.id.tv_vehicles).text)
        // opened again and confirmed as it stands: the same vehicles come back
        apply.findViewById<View>(R.id.lay_chooseVehicles).performClick()
        val again = shadowOf(apply).peekNextStartedActivityForResult().intent
        val chosen = next<ChooseVehiclesActivity>(apply)
        // When the chooser opens again, its earlier choice comes back after it loads, so the
        // counter is awaited rather than read at once.
        TestLooper.waitUntil { chosen.findViewById<TextView>(R.id.tv_number).text == "已选择2辆" }
        chosen.findViewById<TextView>(R.id.tv_sure).performClick()
        returnResult(chosen, apply, again)
        // Confirming unchanged hands back the same two vehicles.
        assertEquals("豫A·D3011,豫A·D3022", apply.findViewById<TextView>(R.id.tv_vehicles).text)

        // This type shows up later on the new list row as the yellow-plate pass.
        apply.findViewById<TextView>(R.id.tv_yellow).performClick()
        apply.findViewById<EditText>(R.id.et_person).setText("王敏")
        apply.findViewById<EditText>(R.id.et_phone).setText("13903710002")
        apply.findViewById<EditText>(R.id.et_route).setText("文化路—北三环")

        // a contract: number, a site found by name, one picture
        apply.findViewById<TextView>(R.id.tv_add).performClick()
        val contract = next<ApplyPassNextActivity>(apply)
        contract.findViewById<EditText>(R.id.et_number).setText("HT-2024-020")
        contract.findViewById<View>(R.id.lay_site).performClick()
        // A partial name is searched, and exactly one site must match it.
        contract.findViewById<EditText>(R.id.et_search_site).setText("龙湖")
        contract.findViewById<View>(R.id.iv_search_site).performClick()
        val sites = contract.findViewById<RecyclerView>(R.id.rv_site_list)
        TestLooper.waitUntil { sites.adapter!!.itemCount == 1 }
        sites.row(0).performClick()
        // The site is only set once confirmed; tapping the row alone leaves the field as it was.
        contract.findViewById<TextView>(R.id.btn_sure_site).performClick()
        assertEquals("郑东新区龙湖金融岛二期", contract.findViewById<TextView>(R.id.tv_site).text)
        // pickPicture fills the first picture slot of the contract.
        pickPicture(contract, contract.findViewById<RecyclerView>(R.id.recycler).row(0), "contract")
        contract.findViewById<TextView>(R.id.btn_sure).performClick()
        // Confirming the contract closes its screen; the apply screen then shows the contract in
        // its list at position 1.
        TestLooper.waitUntil { contract.isFinishing }
        assertEquals("郑东新区龙湖金融岛二期", apply.findViewById<RecyclerView>(R.id.recyclerView).text(1, R.id.tv_site))

        apply.findViewById<TextView>(R.id.btn_submit).performClick()
        TestLooper.waitUntil { apply.isFinishing }
        // The new pass is the last row stored.
        val stored = StubServer.store.rows("gatePasses").last()
        // The saved vehicle ids are those of the two plates chosen, in the same order.
        assertEquals("[301,302]", stored.get("vehicleIds").toString())
        val picture = stored.getAsJsonArray("contracts")[0].asJsonObject.getAsJsonArray("img")[0].asString
        // The picture was uploaded: the saved value is a server file url, not a local path.
        assertTrue(picture.startsWith(StubServer.FILES_URL))
        // The list reloads without a tap once the application is filed, and the new pass is at the
        // top.
        TestLooper.waitUntil { list.rows().adapter!!.itemCount == listed + 1 }
        assertEquals("黄牌通行证", list.rows().text(0, R.id.tv_type))
        assertEquals("待审批", list.rows().text(0, R.id.tv_state))
    }

    @Test
    fun listPagesToItsEndAndARefusedLoadLeavesTheEmptyViewToApply() {
        // 20 more applications: page 1 is full, page 2 holds the rest, page 3 ends the list
        val added = List(20) {
            StubServer.store.insert("gatePasses", json("enterpriseId" to 1001, "type" to "4", "applyState" to 0,
                "submitTime" to "2024-01-01 08:00:00", "vehicleIds" to listOf<Int>(), "contracts" to listOf<Any>()))
        }
        try {
            val list = passList()
            val refresh = list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            // Exactly 20 rows: the first page is full even though the store holds more.
            TestLooper.waitUntil { list.rows().adapter!!.itemCount == 20 }
            // The total is taken after the inserts, so it covers the seed, the twenty added and
            // any rows other tests stored.
            val total = StubServer.store.rows("gatePasses").size
            refresh.loadMore()
            TestLooper.waitUntil { list.rows().adapter!!.itemCount == total }
            refresh.loadMore()
            // The third load-more returns nothing, and the footer is set to say there is no more.
            TestLooper.waitUntil { refresh.noMoreData }
            assertEquals(total, list.rows().adapter!!.itemCount)
        } finally {
            // Removed even when an assertion fails, so later tests see only the seed.
            added.forEach { StubServer.store.remove("gatePasses", it) }
        }

        // The server refuses this token, so the list screen gets a refusal instead of rows.
        DataServer.mUserToken = "expired"
        val refused = passList()
        TestLooper.waitUntil { toast() == "登录已失效，请重新登录" }
        // After the refusal the empty view is shown: the list's apply button is hidden, and the
        // empty view's own button offers to apply instead.
        assertEquals(View.GONE, refused.findViewById<View>(R.id.btn_apply).visibility)
        assertEquals("申请通行证", refused.findViewById<TextView>(R.id.btn_go).text)
    }

    @Test
    fun aFailedPageIsAskedForAgainAndOnlyTheReloadAfterAnApplicationScrollsToTheTop() {
        val list = passList()
        TestLooper.waitUntil { list.rows().adapter!!.itemCount >= 3 }
        val firstPage = list.rows().adapter!!.itemCount
        var scrolls = 0
        // Replacing the layout manager counts smooth scrolls instead of running them.
        list.rows().layoutManager = object : LinearLayoutManager(list) {
            override fun smoothScrollToPosition(view: RecyclerView, state: RecyclerView.State, position: Int) { scrolls++ }
        }
        // The list reloads page 1 on this event and scrolls to the top once.
        EventBus.getDefault().post(MessageEvent("refresh_pass_list")) // as a filed application does
        TestLooper.waitUntil { scrolls == 1 }

        val refresh = list.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        TestLogin.whileServerDown {
            // A load-more that fails must not count as a loaded page.
            refresh.autoLoadMore()
            TestLooper.waitUntil { refresh.state != RefreshState.None }
            TestLooper.waitUntil { refresh.state == RefreshState.None }
        }
        // This enterprise's passes before the insert. There are secondPage + 20 afterwards, so
        // with pages of 20, page 2 returns secondPage rows, which are appended to the firstPage
        // already shown.
        val secondPage = StubServer.store.rows("gatePasses").count { it.int("enterpriseId") == 1001 }
        val added = List(20) {
            StubServer.store.insert("gatePasses", json("enterpriseId" to 1001, "type" to "4", "applyState" to 0,
                "submitTime" to "2024-01-01 08:00:00", "vehicleIds" to listOf<Int>(), "contracts" to listOf<Any>()))
        }
        try {
            refresh.autoLoadMore() // page 2 again, now that there are more than 20
            // The total adds page 2 to what was shown, so the failed request was asked for again
            // as page 2, not skipped.
            TestLooper.waitUntil { list.rows().adapter!!.itemCount == firstPage + secondPage }
            // Still one scroll: loading more never scrolls to the top.
            assertEquals(1, scrolls)
        } finally {
            added.forEach { StubServer.store.remove("gatePasses", it) }
        }
    }

    @Test
    fun missingRequiredFieldsAreRefused() {
        // Store size before the attempts; no refused form may add a pass.
        val before = StubServer.store.rows("gatePasses").size
        val apply = Robolectric.buildActivity(ApplyPassActivity::class.java).setup().get()
        val submit = apply.findViewById<TextView>(R.id.btn_submit)
        submit.performClick()
        // The check is synchronous, so the toast is read right after the tap. Vehicles are checked
        // first, before any other field.
        assertEquals("请选择要申请通行证的车辆", toast())

        TestLooper.waitUntil { apply.findViewById<View>(R.id.lay_chooseVehicles) != null }
        apply.findViewById<View>(R.id.lay_chooseVehicles).performClick()
        val request = shadowOf(apply).peekNextStartedActivityForResult().intent
        val choose = next<ChooseVehiclesActivity>(apply)
        choose.findViewById<TextView>(R.id.tv_sure).performClick()
        // The chooser refuses an empty choice itself, before anything goes back to the form.
        assertEquals("选择办通行证的车辆", toast())
        choose.findViewById<RecyclerView>(R.id.recyclerView).row(2).performClick()
        choose.findViewById<TextView>(R.id.tv_sure).performClick()
        returnResult(choose, apply, request)

        submit.performClick()
        // Checks run in a fixed order: vehicles, then type, then the person in charge, then
        // contracts. Each fix moves the refusal on to the next field.
        assertEquals("请选择通行证类别", toast())
        apply.findViewById<TextView>(R.id.tv_red).performClick()
        submit.performClick()
        assertEquals("请填写车队负责人", toast())
        apply.findViewById<EditText>(R.id.et_person).setText("王敏")
        apply.findViewById<EditText>(R.id.et_phone).setText("13903710002")
        apply.findViewById<EditText>(R.id.et_route).setText("文化路—北三环")
        submit.performClick()
        assertEquals("请先添加工地合同", toast())

        // Built on its own, so the contract screen's checks are tested without going through the
        // form.
        val contract = Robolectric.buildActivity(ApplyPassNextActivity::class.java).setup().get()
        contract.findViewById<TextView>(R.id.btn_sure).performClick()
        assertEquals("请输入合同编号", toast())
        contract.findViewById<EditText>(R.id.et_number).setText("HT-2024-021")
        contract.findViewById<TextView>(R.id.btn_sure).performClick()
        assertEquals("请选择工地", toast())
        // None of the refused attempts stored a pass.
        assertEquals(before, StubServer.store.rows("gatePasses").size)
    }
}
