package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.VehicleAlarmModel.DataBean.RecordBean
import com.jaltelio.company_client.data.model.response.AdasDataX
import com.jaltelio.stubs.server.StubServerRule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The alarm centre (vehicle and ADAS alarms), its search screen and the older alarm record list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh")
class AlarmCentreTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    @Test
    fun vehicleAlarmsByTypePageToTheEnd() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        tap(activity.findViewById(R.id.flPick))
        pickType(activity, "超速")
        TestLooper.waitUntil { rows<RecordBean>(activity).all { it.type == "超速" } }
        assertEquals("超速", rowTexts(activity, R.id.tv_type).first())
        loadMore(activity)
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 22 }
        loadMore(activity)
        TestLooper.waitUntil { "没有更多数据了" in texts(activity.findViewById(R.id.smartRefreshLayout)) }
        assertEquals(22, rows<RecordBean>(activity).size)
    }

    @Test
    fun adasAlarmsBySystemAndTypeOpenTheDetail() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        tap(activity.findViewById(R.id.layAdas))
        TestLooper.waitUntil { rows<AdasDataX>(activity).size == 6 }
        // 疲劳驾驶 is type 1 of the DSM system; type 1 of ADAS (前向碰撞) stays out.
        tap(activity.findViewById(R.id.flPick))
        pickType(activity, "疲劳驾驶报警")
        TestLooper.waitUntil { rows<AdasDataX>(activity).map { it.plateNo } == listOf("豫A8F302", "豫A6K216") }
        settle()
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals("AlarmDetailActivity", detail.component!!.shortClassName.substringAfterLast('.'))
        assertEquals("AL20240520002", detail.getStringExtra("alarmNumStr"))
        assertEquals("13900000012", detail.getStringExtra("phone"))
    }

    @Test
    fun searchByEnterpriseHighlightsTheKeyword() {
        val alarms = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        tap(alarms.findViewById(R.id.layAdas))
        tap(alarms.findViewById(R.id.flSearch))
        val activity = Robolectric.buildActivity(AlarmSearchActivity::class.java, shadowOf(alarms).nextStartedActivity).setup().get()
        activity.findViewById<EditText>(R.id.etSearch).apply { setText("宏达") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestLooper.waitUntil { rows<AdasDataX>(activity).size == 3 }
        assertTrue(rows<AdasDataX>(activity).all { it.enterpriseName == "郑州宏达运输有限公司" })
        assertEquals(listOf("宏达"), highlighted(activity, R.id.tv_enterprise))
    }

    @Test
    fun vehicleSearchNeedsAKeywordAndMatchesThePlate() {
        val activity = Robolectric.buildActivity(AlarmSearchActivity::class.java).setup().get()
        tap(activity.findViewById(R.id.imgSearch))
        assertEquals("请输入关键字查询", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.etSearch).setText("F303")
        tap(activity.findViewById(R.id.imgSearch))
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 8 }
        assertTrue(rows<RecordBean>(activity).all { it.plateNo == "豫A8F303" })
        assertEquals("F303", highlighted(activity, R.id.tv_num).first())
    }

    @Test
    fun refusedRequestShowsTheServerMessageAndAnEmptyList() {
        DataServer.mUserToken = ""
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(0, rows<RecordBean>(activity).size)
    }

    @Test
    fun alarmRecordsSearchedByPlateThenCleared() {
        val activity = Robolectric.buildActivity(TruckAlertActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        activity.findViewById<View>(R.id.img_search).performClick()
        assertEquals("请输入车牌号查询", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_search).setText("F302")
        activity.findViewById<View>(R.id.img_search).performClick()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 8 }
        assertTrue(rowTexts(activity, R.id.tv_plate_no).all { it == "豫A8F302" })
        activity.findViewById<View>(R.id.img_clean).performClick()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
    }

    @Test
    fun alarmRecordsFilteredByType() {
        val activity = Robolectric.buildActivity(TruckAlertActivity::class.java).setup().get()
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 20 }
        activity.findViewById<View>(R.id.img_pick).performClick()
        pickType(activity, "洒料", R.id.tv_type)
        TestLooper.waitUntil { rows<RecordBean>(activity).size == 1 }
        assertEquals(listOf("洒料"), rowTexts(activity, R.id.tv_ex_state))
    }

    // --- driving the screens ---

    /** A user's tap: ViewUtil drops a tap within half a second of the last one, so the clock moves on first. */
    private fun tap(view: View) {
        while (ViewUtil.isFastClick()) SystemClock.sleep(100)
        SystemClock.sleep(500)
        view.performClick()
    }

    /** Lets the main looper's clock run, so frames are laid out and delayed work (animations) is done. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** In the open type filter, marks the chip named [name] (its label's id is [chipId]) and confirms. */
    private fun pickType(activity: Activity, name: String, chipId: Int = R.id.text) {
        TestLooper.waitUntil { name in rowTexts(activity, chipId, R.id.recy_status) }
        val chips = activity.findViewById<RecyclerView>(R.id.recy_status)
        (0 until chips.childCount).map { chips.getChildAt(it) }
            .first { it.findViewById<TextView>(chipId).text == name }.performClick()
        activity.findViewById<View>(R.id.tv_sure).performClick()
    }

    private fun loadMore(activity: Activity) {
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
        (listener.get(layout) as OnLoadMoreListener).onLoadMore(layout)
    }

    private fun <T> rows(activity: Activity): List<T> {
        @Suppress("UNCHECKED_CAST")
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<T, *>
        return adapter.data
    }

    /** The texts of [id] in the rows the list shows now. */
    private fun rowTexts(activity: Activity, id: Int, list: Int = R.id.recyclerView): List<String> {
        val recycler = activity.findViewById<RecyclerView>(list)
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** The coloured parts of [id]'s text in the first row shown. */
    private fun highlighted(activity: Activity, id: Int): List<String> {
        settle()
        val text = activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<TextView>(id).text as Spanned
        return text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
