/*
 * Drives the route screens under Robolectric against a stub server, checking both what the screens
 * show and the rows in StubServer.store. Each test starts from setUp, which starts the server,
 * logs in, accepts the map privacy terms and grants fine location before any activity is built.
 * Most tests enter through openList, which waits for the first page to show. They then cover
 * search and paging, failed or refused loads, the detail screen's delete, and recording and saving
 * a new route on RouteRecordingActivity. The server rule is shared by the whole class. A test that
 * stops the server starts it again and logs in before it needs a real reply.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.jaltelio.common_library.R as LibR
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.next
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.pressEnter
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.texts
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.ui.dialog.RouteSitePickView
import com.jaltelio.company_client.ui.modular.common_functions.adapter.RouteListAdapter
import com.jaltelio.company_client.utils.PathRecordUtil
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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

/** The enterprise's routes listed, searched, shown on the map and deleted; a new one recorded and saved. */
@RunWith(RobolectricTestRunner::class)
class RoutesManageActivityTest {
    companion object {
        /**
         * A single rule serves every test in the class; setUp still calls StubServer.start() on
         * each run.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() {
        StubServer.start() // harmless when running; a test that stopped it may have failed
        TestLogin.login()
        TestLogin.acceptMapPrivacy()
        // The grant is made on the application's shadow, so the activities' permission checks find
        // fine location already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * setup() takes the activity through create, start and resume. The wait renders frames on each
     * poll until the seeded route's name is bound, so a test begins with the first page on screen.
     */
    private fun openList(): RoutesManageActivity = Robolectric.buildActivity(RoutesManageActivity::class.java).setup().get()
        .also { list -> TestLooper.waitUntil { frames(); "运输路线高新区" in texts(list.rows()) } }

    private fun RoutesManageActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Starts the detail screen directly with the routeId and routeType extras; the tests use type
     * "2" for the transport route and "1" for a common one.
     */
    private fun openDetail(id: String, type: String): RouteDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity::class.java)
            .putExtra("routeId", id).putExtra("routeType", type)
        return Robolectric.buildActivity(RouteDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Clicks the confirm button of whichever dialog was shown last, so it must be called only
     * after the expected dialog has appeared.
     */
    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(LibR.id.btn_confirm).performClick()

    @Test
    fun listAndSearchRoutes() {
        val list = openList()
        // A route seeded under this name is not on the loaded page.
        assertFalse("外企业路线" in texts(list.rows()))
        tap(list.findViewById(R.id.imgSearch))
        val search = list.findViewById<EditText>(R.id.etSearch)
        // Enter on an empty box only shows the prompt toast.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("请输入工地名称", ShadowToast.getTextOfLatestToast())

        search.setText("人才公寓")
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The search empties the list at once and fills it with the reply.
        TestLooper.waitUntil { (list.rows().adapter as RouteListAdapter).data.map { it.routeNo } == listOf("XL00103") }
        // Binds the rows so that texts() reads the new row views and not the ones from before the
        // search.
        frames()
        // The row shows the name, the route number and the distance with two decimals and a "km"
        // suffix.
        assertTrue(texts(list.rows()).containsAll(listOf("运输路线高新区", "XL00103", "18.00 km")))

        // The next page is empty: paging ends.
        list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).loadMore()
        TestLooper.waitUntil { list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).noMoreData }
    }

    @Test
    fun searchAfterTheListEndedPagesAgain() {
        val list = openList()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Paging to the end first sets noMoreData, which the search below must clear.
        refresh.loadMore()
        TestLooper.waitUntil { refresh.noMoreData }
        tap(list.findViewById(R.id.imgSearch))
        val search = list.findViewById<EditText>(R.id.etSearch)
        search.setText("龙湖")
        pressEnter(search)
        TestLooper.waitUntil { (list.rows().adapter as RouteListAdapter).data.map { it.routeNo } == listOf("XL00102") }
        frames()
        // A new search resets the end-of-list flag, so paging can start again for the new results.
        assertFalse(refresh.noMoreData)
    }

    @Test
    fun aFailedOrRefusedLoadEndsItsSpinnerAndEmptiesTheList() {
        val list = openList()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // With the server stopped, a pull to refresh must fail, show its toast, return the layout
        // to RefreshState.None and leave the list empty.
        StubServer.stop()
        refresh.autoRefresh()
        TestLooper.waitUntil { toast() == "获取路线失败" && refresh.state == RefreshState.None }
        assertFalse("运输路线高新区" in texts(list.rows()))
        // Loading more while the server is still down must also end its spinner.
        refresh.autoLoadMore()
        frames()
        TestLooper.waitUntil { refresh.state == RefreshState.None }

        StubServer.start() // forgets the login: the next reply is a refusal
        refresh.autoRefresh()
        // A refusal ends the spinner too and shows the expired-login toast.
        TestLooper.waitUntil { toast() == "登录已失效，请重新登录" && refresh.state == RefreshState.None }
    }

    @Test
    fun aDownServerEndsTheRecordingScreensLoading() {
        // The site request made while the screen opens fails, so the screen must show the toast
        // and close its loading dialog.
        StubServer.stop()
        val rec = Robolectric.buildActivity(RouteRecordingActivity::class.java).setup().get()
        TestLooper.waitUntil { toast() == "获取工地失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        StubServer.start()
        // Logs in again, because the server has just been restarted.
        TestLogin.login()

        // Start and then end a recording; ending asks for a confirmation, which is accepted.
        tap(rec.findViewById(R.id.btnStart))
        tap(rec.findViewById(R.id.btnEnd))
        confirmLatestDialog()
        // the site picker's own list fails too
        TestLogin.whileServerDown {
            // Clears earlier toasts, so that showedToast matches only the picker's own failure and
            // not the one from opening the screen.
            ShadowToast.reset()
            tap(rec.findViewById(R.id.tvSiteName))
            TestLooper.waitUntil { ShadowToast.showedToast("获取工地失败") }
            val picker = rec.supportFragmentManager.findFragmentByTag("site") as RouteSitePickView
            // Reads the picker's loadingDialog field by reflection to check that the dialog was
            // closed after the failure.
            assertFalse((RouteSitePickView::class.java.getDeclaredField("loadingDialog").apply { isAccessible = true }.get(picker) as Dialog).isShowing)
            // Dismisses the picker so that the next tap opens a fresh one under the "site" tag.
            picker.dismiss()
        }
        tap(rec.findViewById(R.id.tvSiteName))
        frames()
        val sites = (rec.supportFragmentManager.findFragmentByTag("site") as RouteSitePickView).requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { frames(); "龙湖金融岛E区" in texts(sites) }
        tap(row(sites, "龙湖金融岛E区"))
        rec.findViewById<EditText>(R.id.etRouteName).setText("搅拌站至龙湖新线")
        // Stops the server only after the form is filled, so that the save request itself fails;
        // it must then show the toast and close the dialog.
        StubServer.stop()
        tap(rec.findViewById(R.id.tvSave))
        TestLooper.waitUntil { toast() == "提交失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun showRouteOnMapAndDeleteIt() {
        val list = openList()
        // Tapping a row opens the route's detail screen; the wait is for its name, which comes
        // from the server reply.
        tap(row(list.rows(), "搅拌站至绿地滨湖"))
        val detail = next<RouteDetailActivity>(list)
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tvRouteName).text == "搅拌站至绿地滨湖" }
        assertTrue(texts(detail.window.decorView)
            .containsAll(listOf("XL00101", "8.60Km", "郑州星河商砼有限公司", "绿地滨湖国际城三期", "避开花园路高峰", "删除路线")))

        // The delete is confirmed once, then a result dialog says it succeeded, and confirming
        // that dialog finishes the detail screen.
        tap(detail.findViewById(R.id.tvDelete))
        confirmLatestDialog()
        TestLooper.waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(LibR.id.content)?.text == "删除成功!" }
        confirmLatestDialog()
        assertTrue(detail.isFinishing)
        // The route with id 101 is gone from the store.
        assertNull(StubServer.store.find("routes", "id", 101))
        // Back on the list the deleted route is missing while the others still show.
        TestLooper.waitUntil { frames(); "搅拌站至绿地滨湖" !in texts(list.rows()) && "运输路线高新区" in texts(list.rows()) }
    }

    @Test
    fun transportRouteCannotBeDeletedAndARefusedDeleteIsShown() {
        val transport = openDetail("103", "2")
        TestLooper.waitUntil { transport.findViewById<TextView>(R.id.tvRouteName).text == "运输路线高新区" }
        // A route of type "2" hides the delete action.
        assertEquals(View.GONE, transport.findViewById<View>(R.id.tvDelete).visibility)

        val common = openDetail("102", "1")
        TestLooper.waitUntil { common.findViewById<TextView>(R.id.tvRouteName).text == "搅拌站至龙湖金融岛" }
        // The row is removed only after the detail has loaded, so the screen still offers delete
        // but the server answers that the route does not exist.
        StubServer.store.remove("routes", StubServer.store.find("routes", "id", 102)!!) // deleted meanwhile elsewhere
        tap(common.findViewById(R.id.tvDelete))
        confirmLatestDialog()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "路线不存在" }
        // After a refused delete the detail screen stays open.
        assertFalse(common.isFinishing)
    }

    @Test
    fun recordRouteAndSaveIt() {
        PathRecordUtil.addPoint(AMapLocation("gps").apply { latitude = 34.7; longitude = 113.6 }) // an earlier recording's fix
        val rec = Robolectric.buildActivity(RouteRecordingActivity::class.java).setup().get()
        tap(rec.findViewById(R.id.btnStart))
        // The location client hands each fix to its listener, the activity.
        listOf(34.7566 to 113.6496, 34.76 to 113.655, 34.765 to 113.66).forEach { (lat, lng) ->
            rec.onLocationChanged(AMapLocation("gps").apply { latitude = lat; longitude = lng; errorCode = 0 })
        }
        tap(rec.findViewById(R.id.btnEnd))
        confirmLatestDialog()
        assertEquals("0.00", rec.findViewById<EditText>(R.id.etMils).text.toString()) // no trace correction here
        tap(rec.findViewById(R.id.tvSave))
        // Saving without a site shows the prompt toast and sends nothing.
        assertEquals("请选择工地", ShadowToast.getTextOfLatestToast())

        tap(rec.findViewById(R.id.tvSiteName))
        frames()
        val sites = (rec.supportFragmentManager.findFragmentByTag("site") as RouteSitePickView).requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { frames(); "龙湖金融岛E区" in texts(sites) }
        tap(row(sites, "龙湖金融岛E区"))
        rec.findViewById<EditText>(R.id.etRouteName).setText("搅拌站至龙湖新线")
        tap(rec.findViewById(R.id.tvSave))
        TestLooper.waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(LibR.id.content)?.text == "提交成功!" }
        confirmLatestDialog()
        assertTrue(rec.isFinishing)

        // routeList stores each fix as [longitude, latitude] in the order received; for example
        // 34.7566, 113.6496 becomes [113.6496,34.7566].
        val saved = StubServer.store.rows("routes").last()
        assertEquals(listOf("龙湖金融岛E区", "[[113.6496,34.7566],[113.655,34.76],[113.66,34.765]]"),
            listOf(saved.str("siteName"), saved.str("routeList")))
        // A list opened afresh must include the newly saved route.
        val list = openList()
        TestLooper.waitUntil { frames(); "搅拌站至龙湖新线" in texts(list.rows()) }
    }
}
