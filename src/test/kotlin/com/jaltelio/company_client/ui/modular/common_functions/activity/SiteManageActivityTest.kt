/*
 * Tests the site list and the site detail screen against the stub server. The list activity is
 * built lazily on first use. Its search opens from the search icon and runs on Enter. Tests cover
 * listing, searching, the end of paging, failed loads, and the detail's tanks, routes and call
 * button. The two site() overloads build SiteDetailActivity from an intent, either the one the
 * list started or a new one carrying an "id" extra.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.pressEnter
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
class SiteManageActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Built on first access, after setUp has started the server and logged in.
     */
    private val activity by lazy { Robolectric.buildActivity(SiteManageActivity::class.java).setup().get() }
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        StubServer.start() // harmless when running; a test that stopped it may have failed
        TestLogin.login()
    }

    /** Types [name] into the search box and presses Enter. */
    private fun search(name: String) {
        // The search box opens only after the icon is tapped.
        tap(activity.findViewById(R.id.imgSearch))
        val box = activity.findViewById<EditText>(R.id.etSearch)
        box.setText(name)
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    private fun site(intent: Intent): SiteDetailActivity = Robolectric.buildActivity(SiteDetailActivity::class.java, intent).setup().get()

    /**
     * Builds the detail for a site id given as a string extra, as the tests pass it.
     */
    private fun site(id: String) = site(Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity::class.java).putExtra("id", id))

    @Test
    fun listsAndSearchesSites() {
        // The first row joins the site name, the builder and the address with single spaces.
        TestLooper.waitUntil { rows(list).size == 3 }
        assertEquals("绿地滨湖国际城三期 中建七局第二建筑有限公司 郑州市金水区龙湖外环路18号", rows(list)[0])
        search("龙湖")
        // substringBefore(' ') compares only the site names of the rows.
        TestLooper.waitUntil { rows(list).map { it.substringBefore(' ') } == listOf("龙湖金融岛E区") }
        // Cancel ends the search and brings back all three sites.
        tap(activity.findViewById(R.id.tvCancel))
        TestLooper.waitUntil { rows(list).size == 3 }

        // An empty search shows a prompt toast.
        search("")
        assertEquals("请输入工地名称", ShadowToast.getTextOfLatestToast())
        search("不存在的工地")
        // When nothing matches, the list's only row is the placeholder text.
        TestLooper.waitUntil { rows(list) == listOf("未搜索到相关工地信息") }
    }

    @Test
    fun searchAfterPagingEndedPagesAgain() {
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestLooper.waitUntil { rows(list).size == 3 }
        // Reaches the end of paging first; a search must then clear noMoreData even when it finds
        // nothing.
        refresh.loadMore()
        TestLooper.waitUntil { refresh.noMoreData }
        tap(activity.findViewById(R.id.imgSearch))
        val box = activity.findViewById<EditText>(R.id.etSearch)
        box.setText("不存在的工地")
        pressEnter(box)
        TestLooper.waitUntil { !refresh.noMoreData }
        assertEquals(listOf("未搜索到相关工地信息"), rows(list))
    }

    @Test
    fun aDownServerEndsTheLoadingOfListAndDetail() {
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestLooper.waitUntil { rows(list).size == 3 }
        // After a failed refresh the list must show the toast, end its spinner, close the loading
        // dialog and fall back to the placeholder row.
        StubServer.stop()
        refresh.autoRefresh()
        TestLooper.waitUntil { toast() == "获取工地失败" && refresh.state == RefreshState.None }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("未搜索到相关工地信息"), rows(list))
        // The detail screen must also close its loading dialog when its request fails.
        site("1")
        TestLooper.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun opensASiteWithItsTanksAndRoutesAndCallsItsContact() {
        TestLooper.waitUntil { rows(list).size == 3 }
        tap(row(list, "绿地滨湖国际城三期"))
        // Builds the detail from the intent that the row tap started.
        val detail = site(shadowOf(activity).nextStartedActivity)
        val tanks = detail.findViewById<RecyclerView>(R.id.mortarsView)
        TestLooper.waitUntil { rows(tanks) == listOf("SJG-001", "SJG-002") }
        assertEquals("李建国", detail.findViewById<TextView>(R.id.tvContract).text.toString())
        // The route row shows its index, number, name and distance.
        assertEquals(listOf("行驶路线 1 XL00101 搅拌站至绿地滨湖 8.60 km"),
            rows(detail.findViewById(R.id.recyclerView)))

        tap(detail.findViewById(R.id.imgPhone))
        // The phone icon starts an activity whose data is a tel: URI for the contact's number.
        assertEquals("tel:13903710001", shadowOf(detail).nextStartedActivity.data.toString())
        tap(row(tanks, "SJG-002"))
        // Tapping a tank row starts an activity with the tank's id as an int extra: 2 for SJG-002.
        assertEquals(2, shadowOf(detail).nextStartedActivity.getIntExtra("id", -1))
    }

    @Test
    fun aSiteWithoutPhoneHasNoCallAndAnUnknownSiteIsRefused() {
        val detail = site("3")
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tvSiteName).text == "科学大道人才公寓" }
        // A site without a phone number hides the call icon.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.imgPhone).visibility)
        site("99")
        // An unknown id gets the server's refusal as a toast.
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "工地不存在" }
    }
}
