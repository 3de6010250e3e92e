/*
 * Checks that a VideoFragment built with an alarm's arguments plays the given URL as soon as it is
 * attached to a bare host activity, reading the result back through Robolectric's VideoView
 * shadow.
 */
package com.jaltelio.company_client.ui.modular.common_functions.fragment

import android.os.Bundle
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import com.jaltelio.company_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** An alarm's video page, with the arguments AlarmPagerAdapter gives it. */
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {
    @Test
    fun alarmVideoPagePlaysItsUrl() {
        val url = "https://video.service.example/files/video-clip.mp4"
        val fragment = VideoFragment()
        fragment.arguments = Bundle().apply {
            putInt("type", 4)
            putString("position", "0")
            putString("url", url)
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction synchronously, so the fragment's view exists on the next
        // line and no looper wait is needed.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val video = shadowOf(fragment.requireView().findViewById<VideoView>(R.id.videoView))
        assertEquals(url, video.videoPath)
        // The state is START without any wait, so playback was started while the view was being
        // created.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
