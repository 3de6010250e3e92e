/*
 * Drives MortarManageActivity under Robolectric against one StubServerRule for the whole class,
 * and checks four things: the tank list, its site and remainder filters, moving ticked tanks into
 * a site or to idle, and how failed loads end. setUp logs in and waits for the five seeded tanks
 * before any test acts. The helpers pick, tick and moveTicked tap through the filter popup, the
 * row checkboxes and the "site" picker fragment. Assertions then read back either the rows' text
 * or the server store directly, so a test shows both what the screen displays and what was saved.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Dialog
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.footerText
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.popup
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.ui.dialog.MortarSitePickView
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show all five tanks
class MortarManageActivityTest {
    companion object {
        /**
         * A class rule starts one server for every test here, so store changes made by one test
         * are still there in the next, and JUnit fixes no order between them.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Built on first access. JUnit makes a new test object per method, so each test gets its own
     * activity, already created, started and resumed by setup().
     */
    private val activity by lazy { Robolectric.buildActivity(MortarManageActivity::class.java).setup().get() }
    /**
     * A getter, not a stored value, so each use looks the RecyclerView up again in the current
     * activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        // Login has to come before the lazy activity is first touched, which happens inside the
        // wait below through rows(list).
        TestLogin.login()
        // Five rows means the first load has arrived with all seeded tanks; tests that start
        // earlier would see an empty list.
        TestLooper.waitUntil { rows(list).size == 5 }
    }

    /** Taps a filter cell (again, while the site list is still on its way) until its picker shows, then picks [label]. */
    private fun pick(cell: Int, label: String) {
        TestLooper.waitUntil {
            // The check sits inside the wait condition, so each loop pass taps at most once and
            // stops tapping as soon as a popup exists.
            if (popup(activity) == null) tap(activity.findViewById(cell))
            popup(activity) != null
        }
        // The row is looked up in the popup's own list, not in the activity's tank list, which
        // shares the same view id.
        tap(row(popup(activity)!!.findViewById(R.id.recyclerView), label))
    }

    /**
     * Reads the saved siteId straight from the store; the !! throws if no tank has that id.
     */
    private fun siteOfPot(id: Int) = StubServer.store.find("mortarPots", "mortarPotId", id)!!.int("siteId")

    /**
     * Ticks by tapping the row's checkbox; the row is found in the tank list by its number.
     */
    private fun tick(number: String) = tap(row(list, number).findViewById<CheckBox>(R.id.cbCheck))

    private fun moveTicked(site: String) {
        tap(activity.findViewById(R.id.btn))
        // Lets the picker dialog draw, so requireView below has a view to return.
        frames()
        val picker = activity.supportFragmentManager.findFragmentByTag("site")!!
        val sites = picker.requireView().findViewById<RecyclerView>(R.id.recyclerViewVehicles)
        // The site list loads from the server after the picker opens, so rows are only tapped once
        // the wanted site is there.
        TestLooper.waitUntil { rows(sites).contains(site) }
        tap(row(sites, site))
        // The picker's confirm button sends the move; the chosen site row alone does not.
        tap(picker.requireView().findViewById(R.id.tv_vehicleSure))
    }

    // The tests share the server's store: each moves tanks the others don't look at.

    @Test
    fun listsTanksOfOneSiteSortedByWhatRemains() {
        pick(R.id.lay_site, "绿地滨湖国际城三期")
        // Two rows confirms the site filter applied before the sort is chosen, so the sort is
        // checked on that filtered list.
        TestLooper.waitUntil { rows(list).size == 2 }
        pick(R.id.lay_yu, "由少到多")
        // The chosen order is ascending by remainder: 3200.0 comes before 12500.0.
        assertEquals(listOf("SJG-002 绿地滨湖国际城三期 余量：3200.0", "SJG-001 绿地滨湖国际城三期 余量：12500.0"), rows(list))
    }

    @Test
    fun movesTickedTanksIntoASiteAndToIdle() {
        tick("SJG-004")
        tick("SJG-005")
        moveTicked("龙湖金融岛E区")
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "进出工地操作成功" }
        // Both tanks now carry siteId 2 in the store, the id of the chosen site.
        assertEquals(listOf(2, 2), listOf(siteOfPot(4), siteOfPot(5)))
        // Three rows: the two moved tanks plus one already listed at that site.
        assertEquals(3, rows(list).count { it.contains("龙湖金融岛E区") })

        // The idle option sits in the same site list as the real sites.
        moveTicked("设为闲置")
        // After the idle move the store holds -1 for both tanks; the list is waited on separately
        // because it reloads after the store changes.
        TestLooper.waitUntil { siteOfPot(4) == -1 && siteOfPot(5) == -1 }
        TestLooper.waitUntil { rows(list).count { it.contains("闲置中") } == 2 }
    }

    @Test
    fun moveNeedsATickAndIsRefusedWhenATankMovedMeanwhile() {
        tap(activity.findViewById(R.id.btn))
        // With nothing ticked the refusal is immediate, so no wait is needed before reading the
        // toast.
        assertEquals("请勾选要进出工地的砂浆罐", ShadowToast.getTextOfLatestToast())

        tick("SJG-003")
        // Changing the store behind the activity leaves its list holding the old site for tank 3,
        // so the move request no longer matches the server.
        StubServer.store.find("mortarPots", "mortarPotId", 3)!!.addProperty("siteId", 3) // moved on another phone
        moveTicked("绿地滨湖国际城三期")
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "砂浆罐所在工地已变化，请刷新后重试" }
        // The refused move left the store's value as set above.
        assertEquals(3, siteOfPot(3))
        // The row still shows the site the activity had loaded, since a refused move does not
        // reload the list.
        assertTrue(rows(list).contains("SJG-003 龙湖金融岛E区 余量：20000.0"))
    }

    @Test
    fun aFailedLoadEndsTheSpinnerAndSaysSo() {
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        TestLogin.whileServerDown {
            // Refresh while the server is down; the spinner must still end after the failure
            // toast.
            layout.autoRefresh()
            TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "获取砂浆罐列表失败" }
            TestLooper.waitUntil { layout.state == RefreshState.None }
            layout.autoLoadMore()
            // Waiting for the state to leave None first keeps the next wait from passing before
            // the load-more has even started.
            TestLooper.waitUntil { layout.state != RefreshState.None }
            TestLooper.waitUntil { layout.state == RefreshState.None }
            // A failed refresh and load-more keep the five rows already shown.
            assertEquals(5, rows(list).size)
            // the site picker's list fails too: its loading ends with a word
            tick("SJG-001")
            tap(activity.findViewById(R.id.btn))
            // showedToast rather than the latest toast, since another toast may follow this one.
            TestLooper.waitUntil { ShadowToast.showedToast("获取工地失败") }
            val picker = activity.supportFragmentManager.findFragmentByTag("site")!!
            // loadingDialog is private, so it is read by reflection; it must be closed after the
            // failure.
            assertFalse((MortarSitePickView::class.java.getDeclaredField("loadingDialog").apply { isAccessible = true }.get(picker) as Dialog).isShowing)
        }
    }

    @Test
    fun loadingMoreAtTheEndSaysThereIsNoMore() {
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Loads more while all five tanks are already shown.
        layout.autoLoadMore()
        val nothing = activity.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)
        // frames() runs on each pass so the footer can redraw before its text is compared with the
        // library's "no more" string.
        TestLooper.waitUntil { frames(); footerText(layout) == nothing }
        // The empty page adds no rows.
        assertEquals(5, rows(list).size)
    }
}
