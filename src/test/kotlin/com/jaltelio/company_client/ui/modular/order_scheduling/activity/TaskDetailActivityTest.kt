/*
 * Opens the task detail screen by task number against a class-wide stub server. For a task in
 * transit it checks the timeline, the waybill photo preview and the hand-off to video playback.
 * For a rejected task it checks the signer, the reason and the refusal shown for an offline
 * device. The last test checks that a failed load closes the loading dialog. Tests wait for the
 * timeline adapter to be set before clicking the video row.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.rows
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.VideoPlayBackActivity
import com.jaltelio.stubs.server.StubServerRule
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A task's detail with its timeline, waybill photos and video playback. */
@RunWith(RobolectricTestRunner::class)
class TaskDetailActivityTest {
    companion object {
        /**
         * One stub server for the whole class.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    /**
     * Passes the task number as the taskNo extra; after setup() the load is still pending.
     */
    private fun open(taskNo: String) =
        Robolectric.buildActivity(TaskDetailActivity::class.java, Intent().putExtra("taskNo", taskNo)).setup().get()

    private fun TaskDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun taskInTransitShowsItsTimelineAndOpensPhotosAndVideo() {
        val activity = open("RW2405003-01")
        val timeline = activity.findViewById<RecyclerView>(R.id.timeView)
        // Waits until the adapter is set and holds four rows, since reading the rows earlier would
        // see none.
        TestLooper.waitUntil { timeline.adapter != null && rows(timeline, R.id.tvStateDesc).size == 4 }
        assertEquals("运输中", activity.text(R.id.tvOrderStatus))
        assertEquals(listOf("车辆已安排", "已完成生产", "到达装料口", "已完成装料，开始运输"), rows(timeline, R.id.tvStateDesc))
        // The count in the label is the number of waybill pictures, which is checked again as the
        // size of the preview list below.
        assertEquals("查看图片(2张)", activity.text(R.id.tvLook))

        tap(activity.findViewById<View>(R.id.tvLook))
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PictureExternalPreviewActivity::class.java.name, preview.component!!.className)
        // The preview gets its pictures as LocalMedia items in the previewSelectList extra.
        assertEquals(2, preview.getParcelableArrayListExtra<LocalMedia>("previewSelectList")!!.size)

        activity.findViewById<View>(R.id.layVideo).performClick()
        // Opening the video takes an asynchronous step, so the test waits for the Intent before
        // popping it.
        TestLooper.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayBackActivity::class.java.name, video.component!!.className)
        // The playback screen receives the device number and a start time as extras.
        assertEquals("DEV1001", video.getStringExtra("deviceNo"))
        assertEquals("2024-05-10 09:20:00", video.getStringExtra("startTime"))
    }

    @Test
    fun rejectedTaskShowsTheRejecterAndOfflineVideoIsRefused() {
        val activity = open("RW2405003-03")
        // The signer's name marks the load.
        TestLooper.waitUntil { activity.text(R.id.signPerson) == "钱工" }
        assertEquals("已拒绝", activity.text(R.id.tvOrderStatus))
        assertEquals("坍落度不符合要求", activity.text(R.id.tvRejectReason))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layReason).visibility)

        // Waits for the timeline adapter so that the click comes after the task is loaded.
        TestLooper.waitUntil { activity.findViewById<RecyclerView>(R.id.timeView).adapter != null }
        activity.findViewById<View>(R.id.layVideo).performClick()
        // An offline device gets a dialog with a message instead of opening playback.
        TestLooper.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content)?.text == "设备不在线，无法获取视频信息" }
    }

    @Test
    fun failedLoadEndsTheLoading() {
        TestLogin.whileServerDown {
            // Opened inside the block so its load fails; only the closing of the loading dialog is
            // checked.
            val activity = open("RW2405004-01")
            TestLooper.waitUntil { !activity.loadingDialog.isShowing }
        }
    }
}
