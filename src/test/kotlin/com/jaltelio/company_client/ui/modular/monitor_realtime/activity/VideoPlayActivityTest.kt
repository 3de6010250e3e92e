/*
 * Starts live video for a vehicle's device against the stub server and picks channels from the
 * radio group that the channel request fills. It checks both the VideoView shadow and the live
 * sessions the server records. The controller is kept so the test can end the activity's lifecycle
 * and see the last session stopped.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.VideoView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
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

/** Live video of a vehicle, as VehInfoView starts it. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    private fun launch(deviceNo: String) = Robolectric.buildActivity(VideoPlayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java)
            .putExtra("vehNo", "豫A12345").putExtra("vehSelfNo", "08").putExtra("deviceNo", deviceNo)).setup()

    /**
     * Reads a live session's state for one channel number, holding the store's lock so the read
     * doesn't interleave with code that locks the same store.
     */
    private fun live(channel: Int) = synchronized(StubServer.store) {
        StubServer.store.rows("videoSessions").firstOrNull { it.str("type") == "live" && it.int("channelNo") == channel }?.str("state")
    }

    @Test
    fun pickedChannelPlaysItsStreamAndStopsWhenLeaving() {
        val controller = launch("013800000001")
        val channels = controller.get().findViewById<RadioGroup>(R.id.rgChannel)
        TestLooper.waitUntil { channels.childCount == 4 }
        assertEquals("驾驶室", (channels.getChildAt(1) as RadioButton).text)
        val video = shadowOf(controller.get().findViewById<VideoView>(R.id.videoView))
        // Radio button i maps to channel number i + 1: index 0 starts channel 1, and index 1
        // starts channel 2.
        channels.getChildAt(0).performClick()
        TestLooper.waitUntil { video.currentVideoState == ShadowVideoView.START }
        // another channel stops the first one
        channels.getChildAt(1).performClick()
        // One wait covers the new session playing, the old one stopped and the player started
        // again.
        TestLooper.waitUntil { live(2) == "playing" && live(1) == "stopped" && video.currentVideoState == ShadowVideoView.START }
        assertEquals("https://video.service.example/files/video-clip.mp4", video.videoPath)
        // Pausing, stopping and destroying the activity stops the channel that is still playing.
        controller.pause().stop().destroy()
        TestLooper.waitUntil { live(2) == "stopped" }
    }

    @Test
    fun unknownDeviceOrRefusedCallShowsNoChannels() {
        launch("000000000000")
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "设备不存在" }
        // With the stored token blanked, the next launch gets the server's expired-login refusal
        // and builds no channels.
        DataServer.mUserToken = ""
        val refused = launch("013800000001").get()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(0, refused.findViewById<RadioGroup>(R.id.rgChannel).childCount)
    }
}
