/*
 * Drives the alarm screens against the stub server: AlarmActivity with its vehicle and ADAS lists,
 * AlarmSearchActivity, AlarmDetailActivity with its pager of alarm files, and TruckAlertActivity's
 * record list. Each test first starts the stub server if it is stopped, then logs in. It builds a
 * screen with Robolectric and waits on the list's data through rows, which reads the
 * BaseQuickAdapter behind recyclerView. pickType chooses a filter chip by its label and confirms.
 * Failures come from blanking DataServer.mUserToken or from TestLogin.whileServerDown, and
 * pullBothWays checks that the refresh layout comes back to rest after each direction. highlighted
 * reads the coloured spans of a row's text.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.frames
import com.jaltelio.company_client.TestScreens.loadMore
import com.jaltelio.company_client.TestScreens.next
import com.jaltelio.company_client.TestScreens.noMoreData
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.VehicleAlarmModel.DataBean.RecordBean
import com.jaltelio.company_client.data.model.response.AdasDataX
import com.jaltelio.company_client.ui.modular.common_functions.adapter.AlarmPagerAdapter
import com.jaltelio.company_client.ui.modular.common_functions.fragment.ImageFragment
import com.jaltelio.company_client.ui.view.ImageViewer
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The alarm centre (vehicle and ADAS alarms), its search, an ADAS alarm's detail and the older alarm record list. */
@RunWith(RobolectricTestRunner::class)
class AlarmCentreTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() {
        StubServer.start() // harmless when running; a test that stopped it may have failed
        TestLogin.login()
    }

    @Test
    fun vehicleAlarmsByTypePageToTheEnd() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        // The first page of vehicle alarms holds 20 records.
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        tap(activity.findViewById(R.id.flPick))
        pickType(activity, "洒料")
        // Only one record has the type "洒料", so the list must be exactly that one row.
        TestLooper.waitUntil { rows<RecordBean>(activity).map { it.type } == listOf("洒料") }
        assertEquals("", list(activity).text(0, R.id.tv_speed)) // the row showed a speed before
        tap(activity.findViewById(R.id.flPick))
        pickType(activity, "超速")
        // Checked with all{} rather than a count, because this type spans more than one page.
        TestLooper.waitUntil { rows<RecordBean>(activity).all { it.type == "超速" } }
        assertEquals("超速", list(activity).text(0, R.id.tv_type))
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The first load-more brings the list to 22 rows. The second finds nothing more and sets
        // noMoreData, and the count stays at 22.
        refresh.loadMore()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 22 }
        refresh.loadMore()
        TestLooper.waitUntil { refresh.noMoreData }
        assertEquals(22, rows<RecordBean>(activity).size)
    }

    @Test
    fun adasAlarmsBySystemAndType() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        // layAdas switches the screen to the ADAS list, whose seeded data gives 6 rows.
        tap(activity.findViewById(R.id.layAdas))
        TestLooper.waitUntil { rows<AdasDataX>(activity).size == 6 }
        // 疲劳驾驶 is type 1 of the DSM system; type 1 of ADAS (前向碰撞) stays out.
        tap(activity.findViewById(R.id.flPick))
        pickType(activity, "疲劳驾驶报警")
        // The expected plates are in list order, so the assertion also checks the order the server
        // returns.
        TestLooper.waitUntil { rows<AdasDataX>(activity).map { it.plateNo } == listOf("豫A8F302", "豫A6K216") }
        assertEquals("疲劳驾驶报警", list(activity).text(0, R.id.tv_type))
    }

    @Test
    fun searchByEnterpriseHighlightsTheKeyword() {
        val alarms = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        tap(alarms.findViewById(R.id.layAdas))
        tap(alarms.findViewById(R.id.flSearch))
        val activity = next<AlarmSearchActivity>(alarms)
        // Here the keyboard's search action, not the search icon, starts the query.
        activity.findViewById<EditText>(R.id.etSearch).apply { setText("宏达") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestLooper.waitUntil { rows<AdasDataX>(activity).size == 3 }
        assertTrue(rows<AdasDataX>(activity).all { it.enterpriseName == "郑州宏达运输有限公司" })
        // Only the keyword is coloured inside the enterprise name, not the whole name.
        assertEquals(listOf("宏达"), highlighted(activity, R.id.tv_enterprise))
    }

    @Test
    fun vehicleSearchNeedsAKeywordAndMatchesThePlate() {
        val activity = Robolectric.buildActivity(AlarmSearchActivity::class.java).setup().get()
        // An empty keyword is refused with a toast before any request is made.
        tap(activity.findViewById(R.id.imgSearch))
        assertEquals("请输入关键字查询", toast())
        // A partial plate is enough: "F303" matches all 8 records of 豫A8F303 and colours just
        // "F303".
        activity.findViewById<EditText>(R.id.etSearch).setText("F303")
        tap(activity.findViewById(R.id.imgSearch))
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 8 }
        assertTrue(rows<RecordBean>(activity).all { it.plateNo == "豫A8F303" })
        assertEquals(listOf("F303"), highlighted(activity, R.id.tv_num))
    }

    @Test
    fun refusedRequestShowsTheServerMessageAndAnEmptyList() {
        // A blank token makes the stub server refuse the request; the screen shows the server's
        // message as a toast and leaves the list empty.
        DataServer.mUserToken = ""
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        TestLooper.waitUntil { toast() == "登录已失效，请重新登录" }
        assertEquals(0, rows<RecordBean>(activity).size)
    }

    @Test
    fun failedRefreshAndLoadMoreEndAndAskTheSamePageAgain() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        DataServer.mUserToken = ""
        // Refresh and load-more fail twice each, first refused for the blank token, then with the
        // server down; each must still bring the layout back to rest.
        pullBothWays(activity)
        TestLogin.whileServerDown {
            pullBothWays(activity)
        }
        // Once requests succeed again, one load-more gives 25 rows (20 + 5). That is the second
        // page, so the failed load-mores did not move the page counter on.
        activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 25 }
        // The same two failures are repeated on the ADAS list.
        tap(activity.findViewById(R.id.layAdas))
        TestLooper.waitUntil { rows<AdasDataX>(activity).size == 6 }
        DataServer.mUserToken = ""
        pullBothWays(activity)
        TestLogin.whileServerDown {
            pullBothWays(activity)
        }
    }

    @Test
    fun failedSearchRefreshAndLoadMoreEnd() {
        // The same checks run for ShowAlarmType 1 and 2, each on its own search screen.
        for (type in listOf(1, 2)) {
            val intent = Intent().putExtra("ShowAlarmType", type)
            val activity = Robolectric.buildActivity(AlarmSearchActivity::class.java, intent).setup().get()
            activity.findViewById<EditText>(R.id.etSearch).apply { setText("豫A") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Only "some rows" is awaited, since the two types return different row sets for "豫A".
            TestLooper.waitUntil { list(activity).adapter!!.itemCount > 0 }
            DataServer.mUserToken = ""
            pullBothWays(activity)
            // A refused request shows the server's message.
            assertEquals("登录已失效，请重新登录", toast())
            TestLogin.whileServerDown {
                pullBothWays(activity)
                // With the server down there is no server message, so the screen shows its own
                // failure text.
                assertEquals("获取报警失败", toast())
            }
        }
    }

    @Test
    fun adasAlarmPicturesAndVideoEnlargeAndDownload() {
        val alarms = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        tap(alarms.findViewById(R.id.layAdas))
        TestLooper.waitUntil { rows<AdasDataX>(alarms).size == 6 }
        // The first ADAS row opens that alarm's detail screen.
        list(alarms).row(0).performClick()
        val detail = next<AlarmDetailActivity>(alarms)
        // The index reads 1/3: the alarm has three pages in its pager.
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tvIndex).text == "1/3" }
        assertEquals("前向碰撞报警", detail.findViewById<TextView>(R.id.tvAlarmTypeName).text)
        detail.findViewById<View>(R.id.imgView).performClick()
        // The viewer gets two URLs for three pages: only the pictures are passed, not the video.
        assertEquals(2, next<ImageViewer>(detail).intent.getStringArrayListExtra("urls")!!.size)
        // Storage permissions are granted first, so the download goes straight to writing the
        // file.
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.flDownLoad).performClick()
        TestLooper.waitUntil { toast() == "下载成功" }
        // single() requires exactly one saved file, which must match the stub's stored picture
        // byte for byte.
        val saved = File(Environment.getExternalStorageDirectory(), "星河图库").listFiles()!!.single()
        assertArrayEquals(StubServer.store.files["adas-AL20240520001-1.jpg"]!!.bytes, saved.readBytes())
        // Two taps on the right arrow move from page 0 to page 2.
        repeat(2) { tap(detail.findViewById(R.id.flRight)) }
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.currentItem)
        val video = detail.findViewById<VideoView>(R.id.videoView)
        // The video view gets the alarm's mp4 URL from the stub's file host.
        assertEquals(StubServer.FILES_URL + "adas-AL20240520001.mp4", shadowOf(video).videoPath)
        // The second picture comes after the video: the large view opens at it, 2/2.
        (pager.adapter as AlarmPagerAdapter).getItem(2).requireView().findViewById<View>(R.id.imgView).performClick()
        assertEquals(1, next<ImageViewer>(detail).intent.getIntExtra("position", 0))
    }

    @Test
    fun alarmWithoutPicturesShowsTheEmptyPage() {
        val intent = Intent().putExtra("alarmNumStr", "AL20240520003")
        val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java, intent).setup().get()
        // This alarm has no stored files, so the empty layout shows and the index line is hidden.
        TestLooper.waitUntil { detail.findViewById<View>(R.id.layEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvIndex).visibility)
    }

    @Test
    fun alarmWithOnePictureAndAFileOfAnotherTypeShowsOnePageWithoutArrows() {
        // A type-2 file is added to an alarm with one picture. The pager leaves that file out, so
        // there is one page, the index reads 1/1 and both arrows are hidden.
        val audio = JsonObject().apply {
            addProperty("alarmNumStr", "AL20240520002"); addProperty("type", 2); addProperty("lookUri", StubServer.FILES_URL + "adas-AL20240520002.mp3")
        }
        StubServer.store.table("adasAlarmFiles").add(audio)
        val intent = Intent().putExtra("alarmNumStr", "AL20240520002")
        val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java, intent).setup().get()
        TestLooper.waitUntil { detail.findViewById<TextView>(R.id.tvIndex).text == "1/1" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.flLeft).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.flRight).visibility)
        // Removed afterwards because the store is shared by every test in the class through the
        // class rule.
        StubServer.store.remove("adasAlarmFiles", audio)
    }

    @Test
    fun pictureWithoutItsPlaceEnlargesAtTheFirst() {
        val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java).setup().get()
        // An ImageFragment added with no arguments has no position of its own.
        val picture = ImageFragment()
        detail.supportFragmentManager.beginTransaction().add(picture, null).commitNow()
        picture.requireView().findViewById<View>(R.id.imgView).performClick()
        // The default of -1 makes a missing extra fail; the viewer must be asked to open at 0.
        assertEquals(0, shadowOf(detail).nextStartedActivity.getIntExtra("position", -1))
    }

    @Test
    fun alarmRecordsSearchedByPlateThenCleared() {
        val activity = Robolectric.buildActivity(TruckAlertActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        activity.findViewById<View>(R.id.img_search).performClick()
        // An empty plate is refused with a toast.
        assertEquals("请输入车牌号查询", toast())
        activity.findViewById<EditText>(R.id.et_search).setText("F302")
        activity.findViewById<View>(R.id.img_search).performClick()
        // "F302" narrows the list to that plate's 8 records; img_clean then clears the search and
        // the first 20 records come back.
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 8 }
        assertEquals("豫A8F302", list(activity).text(0, R.id.tv_plate_no))
        activity.findViewById<View>(R.id.img_clean).performClick()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
    }

    @Test
    fun alarmRecordsPageAgainAfterAFailedPageAndANewSearch() {
        val activity = Robolectric.buildActivity(TruckAlertActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Load-more with the server down must end, with the layout back to None, without adding
        // rows.
        TestLogin.whileServerDown {
            refresh.autoLoadMore()
            frames()
            TestLooper.waitUntil { refresh.state == RefreshState.None }
        }
        // The next load-more gives 25 rows, so the page that failed is asked for again; the one
        // after that sets noMoreData.
        refresh.autoLoadMore()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 25 && refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        TestLooper.waitUntil { refresh.noMoreData }

        activity.findViewById<EditText>(R.id.et_search).setText("F301")
        activity.findViewById<View>(R.id.img_search).performClick()
        // A new search for "F301" returns 9 rows and must clear noMoreData, so the new results can
        // page again.
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 9 }
        frames()
        assertFalse(refresh.noMoreData)
    }

    @Test
    fun alarmRecordsFilteredByType() {
        val activity = Robolectric.buildActivity(TruckAlertActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        activity.findViewById<View>(R.id.img_pick).performClick()
        // On this screen the chip's label is tv_type instead of the default text id.
        pickType(activity, "洒料", R.id.tv_type)
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 1 }
        assertEquals("洒料", list(activity).text(0, R.id.tv_ex_state))
    }

    /** In the open type filter, marks the chip named [name] (its label's id is [chipId]) and confirms. */
    private fun pickType(activity: Activity, name: String, chipId: Int = R.id.text) {
        val chips = activity.findViewById<RecyclerView>(R.id.recy_status)
        // first{} throws if no chip carries the label, so a missing type fails the test here.
        val at = (0 until chips.adapter!!.itemCount).first { chips.text(it, chipId) == name }
        chips.row(at).performClick()
        activity.findViewById<View>(R.id.tv_sure).performClick()
    }

    private fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /** Pulls the list down, then up, as the user does; each time the layout comes to rest. */
    private fun pullBothWays(activity: Activity) {
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        layout.autoRefresh()
        // Waiting for None means the layout ended the refresh even when the request failed.
        TestLooper.waitUntil { layout.state == RefreshState.None }
        layout.autoLoadMore()
        TestLooper.waitUntil { layout.state == RefreshState.None }
    }

    /**
     * Returns the adapter's data list cast without a check to T, so callers must pick RecordBean
     * or AdasDataX to match the list on screen.
     */
    private fun <T> rows(activity: Activity): List<T> {
        @Suppress("UNCHECKED_CAST")
        return (list(activity).adapter as BaseQuickAdapter<T, *>).data
    }

    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    /** The coloured parts of [id]'s text in the first row. */
    private fun highlighted(activity: Activity, id: Int): List<String> {
        // The cast to Spanned fails if the row was given plain text with no spans.
        val text = list(activity).row(0).findViewById<TextView>(id).text as Spanned
        // Each colour span maps to the substring it covers; "宏达" inside the enterprise name gives
        // ["宏达"].
        return text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
    }
}
