/*
 * Tests the mortar-tank search screen: filtering by site, sorting by remaining amount, searching
 * by tank number, and the batch move of ticked tanks to a site or to idle. The activity is built
 * lazily the first time `activity` is read. This lets a test change the login token before the
 * screen opens. Results are checked as row texts through `list` and against the mortarPots rows in
 * StubServer.store. moveTo opens the batch sheet, optionally taps a row and confirms; it needs at
 * least one tank ticked first.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.popup
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class SearchMortarResultActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Built on first access, so setUp, or a test's own token change, runs before the screen is
     * created.
     */
    private val activity by lazy { Robolectric.buildActivity(SearchMortarResultActivity::class.java).setup().get() }
    /**
     * A getter, so each read looks the RecyclerView up again on the current activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        StubServer.start() // harmless when running; a test that stopped it may have failed
        TestLogin.login()
    }

    /**
     * Sets the box text and then taps the search icon.
     */
    private fun search(text: String) {
        activity.findViewById<EditText>(R.id.et_search).setText(text)
        tap(activity.findViewById(R.id.img_search))
    }

    /** Opens the batch-move sheet for the ticked tanks and confirms [site] (nothing picked when null). */
    private fun moveTo(site: String?) {
        tap(activity.findViewById(R.id.btn))
        // Fails at once if the sheet did not open.
        val sheet = popup(activity)!!
        site?.let { tap(row(sheet.findViewById(R.id.recyclerViewVehicles), it)) }
        tap(sheet.findViewById(R.id.tv_vehicleSure))
    }

    @Test
    fun filtersBySiteSortsSearchesAndSetsATankIdle() {
        // The site popup opens only after its list has arrived, so the test keeps tapping until it
        // shows.
        TestLooper.waitUntil {
            if (popup(activity) == null) tap(activity.findViewById(R.id.lay_site))
            popup(activity) != null
        }
        tap(row(popup(activity)!!.findViewById(R.id.recycler), "绿地滨湖国际城三期"))
        // Filtering by this site leaves two tanks.
        TestLooper.waitUntil { rows(list).size == 2 }
        tap(activity.findViewById(R.id.lay_yu))
        // tv_up sorts by remaining amount in ascending order: 3200.0 comes before 12500.0.
        tap(popup(activity)!!.findViewById(R.id.tv_up))
        assertEquals(listOf("SJG-002 绿地滨湖国际城三期 余量：3200.0", "SJG-001 绿地滨湖国际城三期 余量：12500.0"), rows(list))

        search("003")
        TestLooper.waitUntil { rows(list) == listOf("SJG-003 龙湖金融岛E区 余量：20000.0") }
        tap(row(list, "SJG-003").findViewById<CheckBox>(R.id.cbCheck))
        // The "设为闲置" row in the sheet moves the tank to idle; the row then reads "闲置中".
        moveTo("设为闲置")
        TestLooper.waitUntil { rows(list) == listOf("SJG-003 闲置中 余量：20000.0") }
        assertEquals("进出工地操作成功", ShadowToast.getTextOfLatestToast())
        // An idle tank is stored with siteId -1.
        assertEquals(-1, StubServer.store.find("mortarPots", "mortarPotId", 3)!!.int("siteId"))
    }

    @Test
    fun withoutTheSitesAMoveDoesNothingAndAFailedSearchEmptiesTheList() {
        // With an empty token the site list is refused when the screen opens; reading `activity`
        // on the next line builds it.
        DataServer.mUserToken = "" // the site list is refused
        activity
        TestLooper.waitUntil { toast() == "登录已失效，请重新登录" }
        // Logs in again so that the search below succeeds.
        TestLogin.login()
        search("SJG")
        TestLooper.waitUntil { rows(list).size == 5 }
        tap(row(list, "SJG-005").findViewById<CheckBox>(R.id.cbCheck))
        tap(activity.findViewById(R.id.btn))
        // With no sites loaded, tapping the batch button opens no sheet.
        assertNull(popup(activity))

        StubServer.stop()
        // The check runs without waiting: a failed search must leave no tank rows.
        search("003")
        assertTrue(rows(list).none { it.startsWith("SJG") })
    }

    @Test
    fun searchNeedsANumberAndAMoveNeedsASite() {
        search("")
        // An empty search shows a prompt toast and sends no request.
        assertEquals("请输入砂浆罐号查询", ShadowToast.getTextOfLatestToast())

        search("SJG")
        TestLooper.waitUntil { rows(list).size == 5 }
        tap(row(list, "SJG-005").findViewById<CheckBox>(R.id.cbCheck))
        moveTo(null)
        assertEquals("请选择要进出的工地", ShadowToast.getTextOfLatestToast())
        // Confirming with no site picked shows a toast and leaves the tank's siteId at 3.
        assertEquals(3, StubServer.store.find("mortarPots", "mortarPotId", 5)!!.int("siteId"))
    }
}
