/*
 * Drives MainActivity against StubServer after a fresh login before each test: the home banners
 * and tiles, the message tab's paging and read marks, its loading while StubServer is stopped, a
 * push opened from its extras, the person centre and the update check. open() builds the screen
 * and waits until the unread notice count has arrived. Screen starts are read from Robolectric's
 * shadow, and server-side effects are read from StubServer's store.
 */
package com.jaltelio.company_client.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.ui.modular.common_functions.activity.BannerDetailActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.NoticeDetailActivity
import com.jaltelio.company_client.ui.modular.common_functions.activity.NoticeListActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.OrderDetailActivity
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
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
import org.robolectric.shadows.ShadowDialog

/** The main tabs: home, messages and the person centre, the unread counts and a tapped push. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun logIn() = TestLogin.login()

    private fun open(intent: Intent? = null): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The unread notice count only arrives after the screen's first replies, so waiting on it
        // lets every test start from a loaded screen; if the count stayed 0 this would time out.
        TestLooper.waitUntil { DataServer.mUnReadNoticeCount > 0 }
        return main
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next start in
     * order.
     */
    private fun started(main: MainActivity): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun homeShowsBannersTilesAndTheUnreadCounts() {
        val main = open()
        assertEquals(0, DataServer.currentIndex)
        assertEquals(2, DataServer.mUnReadNoticeCount)
        val banner = main.findViewById<Banner<*, *>>(R.id.bannerView)
        TestLooper.waitUntil { banner.adapter?.realCount == 2 }
        // the first banner (page 1 of the looping pager), whichever page the autoplay has reached
        banner.setCurrentItem(1, false)
        // ViewPager2's first child is the RecyclerView holding its pages; laying it out by hand at
        // 480 by 200 creates page views that can be clicked.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 480, 200)
        (0 until pages.childCount).map { pages.getChildAt(it) }
            .first { pages.getChildAdapterPosition(it) == 1 }.performClick()
        val detail = started(main)
        assertEquals(BannerDetailActivity::class.java.name, detail.component!!.className)
        // The banner tap starts BannerDetailActivity with that banner's url; the notice tile then
        // opens NoticeListActivity.
        assertEquals("https://app.service.example/files/advert-safety.html", detail.getStringExtra("url"))
        tap(main.findViewById(R.id.layFuncNotice))
        assertEquals(NoticeListActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun messageTabPagesMarksOneReadOpensItsOrderAndMarksAllRead() {
        val main = open()
        main.findViewById<View>(R.id.tabMessage).performClick()
        // Index 2 in DataServer.currentIndex is the message tab.
        assertEquals(2, DataServer.currentIndex)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds 10 messages; measuring and laying the list out 4000 high creates
        // its rows so the first can be clicked.
        TestLooper.waitUntil { list.adapter?.itemCount == 10 }
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        // newest first: message 12 (order 25 type is every fifth: ids 2, 7, 12)
        list.getChildAt(0).performClick()
        val order = started(main)
        assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals("DD202612010001", order.getStringExtra("orderNo"))
        // Opening a message also marks it read on the server, seen as readState 1 on row 12 in the
        // store.
        TestLooper.waitUntil { StubServer.store.find("messages", "id", "12")!!.int("readState") == 1 }

        val pages = main.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)
        // The first loadMore brings the list to 12 and the next one ends paging, seen as
        // noMoreData.
        pages.loadMore()
        TestLooper.waitUntil { list.adapter?.itemCount == 12 }
        pages.loadMore()
        TestLooper.waitUntil { pages.noMoreData }

        // Clearing marks every stored message read, and afterwards the unread message count falls
        // to 0.
        main.findViewById<View>(R.id.flCleanMsg).performClick()
        TestLooper.waitUntil { StubServer.store.rows("messages").all { it.int("readState") == 1 } }
        TestLooper.waitUntil { DataServer.mUnReadMessageCount == 0 }
    }

    @Test
    fun messageTabEndsEachLoadingWhenTheServerIsDown() {
        // Message 12 is stored as unread so that the first row starts with its unread mark shown.
        StubServer.store.find("messages", "id", "12")!!.addProperty("readState", 0)
        val main = open()
        main.findViewById<View>(R.id.tabMessage).performClick()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { list.adapter?.itemCount == 10 }
        val pages = main.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refreshLayout)
        // A showing dialog is taken as the loading state; each step below waits for it to close
        // before checking.
        val loading = { ShadowDialog.getLatestDialog()?.isShowing == true }

        TestLogin.whileServerDown {
            // marking a message read fails: it stays unread
            tap(list.getChildAt(0))
            TestLooper.waitUntil { !loading() }
            frames()
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.imgUnRead).visibility)
            tap(main.findViewById(R.id.flCleanMsg))
            TestLooper.waitUntil { !loading() && toast() == "清除消息失败" }
            // autoLoadMore first moves the state away from None. Waiting for that and then for
            // None again shows the failed load was ended, not left running.
            pages.autoLoadMore()
            TestLooper.waitUntil { pages.state != RefreshState.None }
            TestLooper.waitUntil { !loading() && pages.state == RefreshState.None }
        }
        // the failed page is asked for again
        pages.autoLoadMore()
        // Once whileServerDown has restarted StubServer and logged in again, the retried page
        // brings the list to 12.
        TestLooper.waitUntil { list.adapter?.itemCount == 12 }
    }

    @Test
    fun tappedPushOpensItsScreen() {
        // Push extras type "27" and params "5" make MainActivity start NoticeDetailActivity with
        // id "5" as soon as it opens.
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "27").putExtra("params", "5"))
        val notice = started(main)
        assertEquals(NoticeDetailActivity::class.java.name, notice.component!!.className)
        assertEquals("5", notice.getStringExtra("id"))
    }

    @Test
    fun personCentreShowsTheProfileClearsTheCacheAndLogsOut() {
        // A 5 * 1024 = 5120 byte file in the cache directory makes the shown size "5.00K";
        // confirming the clear dialog brings it to "0K".
        java.io.File(RuntimeEnvironment.getApplication().cacheDir, "pictures.tmp").writeBytes(ByteArray(5 * 1024))
        val main = open()
        main.findViewById<View>(R.id.tabPerson).performClick()
        assertEquals("登录账号:" + TestLogin.ACCOUNT, main.findViewById<TextView>(R.id.tv_account).text)
        assertEquals("5.00K", main.findViewById<TextView>(R.id.tv_cache).text)

        tap(main.findViewById(R.id.lay_cache))
        ShadowDialog.getLatestDialog().findViewById<View>(com.jaltelio.common_library.R.id.btn_confirm).performClick()
        assertEquals("0K", main.findViewById<TextView>(R.id.tv_cache).text)

        // An alias is set so the logout can be seen to remove it. After confirming, LoginActivity
        // is started, the token is empty, the account is kept, the alias is null and MainActivity
        // is finishing.
        JPushInterface.setAlias(main, 0, "ent1001_1")
        tap(main.findViewById(R.id.btn_exit))
        ShadowDialog.getLatestDialog().findViewById<View>(com.jaltelio.common_library.R.id.btn_confirm).performClick()
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
        assertEquals("", DataServer.mUserToken)
        assertEquals(TestLogin.ACCOUNT, DataServer.mUserAccount)
        assertEquals(null, JPushInterface.getAlias())
        assertTrue(main.isFinishing)
    }

    @Test
    fun updateCheckOffersANewerVersionAndSaysWhenCurrent() {
        val main = open()
        main.findViewById<View>(R.id.tabPerson).performClick()
        tap(main.findViewById(R.id.lay_version))
        TestLooper.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()

        // The first check answers with a dialog. After the stored androidVersion's version is set
        // to 1, the second check answers with a toast instead.
        StubServer.store.record("androidVersion").addProperty("version", 1)
        tap(main.findViewById(R.id.lay_version))
        TestLooper.waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "已是最新版本" }
    }
}
