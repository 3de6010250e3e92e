/*
 * Lists a device's recordings for a time range and plays them, checking the VideoView shadow, the
 * state text in each row and the playback sessions the stub server records. The pause button
 * toggles between pausing and resuming, and stop ends the session. Starting another recording or
 * leaving the screen stops the one that is playing. Empty ranges and refused queries leave the
 * list empty.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import com.jaltelio.stubs.server.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

/** Recorded video of a time range, as VehInfoView and TaskDetailActivity start it. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayBackActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    private fun launch(start: String, end: String) = Robolectric.buildActivity(VideoPlayBackActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoPlayBackActivity::class.java)
            .putExtra("vehNo", "豫A12345").putExtra("vehSelfNo", "08").putExtra("deviceNo", "013800000001")
            .putExtra("startTime", start).putExtra("endTime", end)).setup()

    /**
     * Playback sessions are stored with type history, apart from live ones; the store is locked so
     * the read doesn't interleave with code holding the same lock.
     */
    private fun playback(channel: Int) = synchronized(StubServer.store) {
        StubServer.store.rows("videoSessions").firstOrNull { it.str("type") == "history" && it.int("channelNo") == channel }?.str("state")
    }

    /**
     * Reads a row's state text, which becomes empty once another recording has taken over.
     */
    private fun RecyclerView.state(i: Int) = row(i).findViewById<TextView>(R.id.tvState).text.toString()

    @Test
    fun recordingOfTheRangePlaysPausesResumesAndStops() {
        val activity = launch("2024-03-15 08:00:00", "2024-03-15 09:00:00").get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { list.adapter!!.itemCount == 2 }
        // Times are shown with dotted dates, and the start and end are joined by a long dash.
        assertEquals("2024.03.15 08:00:00——2024.03.15 08:15:00", list.row(0).findViewById<TextView>(R.id.tvTime).text)
        list.row(0).performClick()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        TestLooper.waitUntil { video.currentVideoState == ShadowVideoView.START }
        // In this stub data, row 0 plays channel 1 and row 1 plays channel 2.
        assertEquals("playing", playback(1))
        assertEquals("https://video.service.example/files/video-clip.mp4", video.videoPath)
        val pause = activity.findViewById<View>(R.id.btnPause)
        // The same button pauses here and resumes on the next click.
        pause.performClick()
        TestLooper.waitUntil { video.currentVideoState == ShadowVideoView.PAUSE && list.state(0) == "已暂停" }
        assertEquals("paused", playback(1))
        pause.performClick()
        TestLooper.waitUntil { video.currentVideoState == ShadowVideoView.START && list.state(0) == "播放中" }
        assertEquals("playing", playback(1))
        // Stop closes the server session and leaves the player in its STOP state.
        activity.findViewById<View>(R.id.btnStop).performClick()
        TestLooper.waitUntil { playback(1) == "stopped" }
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
    }

    @Test
    fun anotherRecordingOrLeavingStopsThePlayingOne() {
        val controller = launch("2024-03-15 08:00:00", "2024-03-15 09:00:00")
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        TestLooper.waitUntil { list.adapter!!.itemCount == 2 }
        list.row(0).performClick()
        TestLooper.waitUntil { playback(1) == "playing" && list.state(0) == "播放中" }
        list.row(1).performClick()
        // All three conditions are awaited together: the second session playing, the first one
        // stopped, and the second row marked as playing.
        TestLooper.waitUntil { playback(2) == "playing" && playback(1) == "stopped" && list.state(1) == "播放中" }
        assertEquals("", list.state(0))
        // Leaving the screen stops whatever is still playing.
        controller.pause().stop().destroy()
        TestLooper.waitUntil { playback(2) == "stopped" }
    }

    @Test
    fun emptyRangeOrRefusedQueryListsNothing() {
        launch("2024-03-16 08:00:00", "2024-03-16 09:00:00")
        // A range with no recordings gives the server's no-recording toast.
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "该时间段内没有录像" }
        // With the token blanked, the query is refused and nothing is listed.
        DataServer.mUserToken = ""
        val refused = launch("2024-03-15 08:00:00", "2024-03-15 09:00:00").get()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(0, refused.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
