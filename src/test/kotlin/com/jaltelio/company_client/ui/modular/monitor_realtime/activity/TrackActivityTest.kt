/*
 * Opens the track screen for one device and a time range, the way the vehicle sheet starts it, and
 * checks what the screen makes of the stub server's answers. A range with points gives a drawn
 * track with mileage, duration, speed and a text record of segments. An empty range gives a tip
 * dialog. A reversed range has its mileage request refused.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.stubs.server.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TrackActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() = TestLogin.login()

    /** TrackActivity as VehInfoView starts it: type "1", the device and the chosen range. */
    private fun open(start: String, end: String): TrackActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TrackActivity::class.java)
            .putExtra("type", "1").putExtra("deviceNo", "DEV1001").putExtra("startTime", start).putExtra("endTime", end)
        return Robolectric.buildActivity(TrackActivity::class.java, intent).setup().get()
    }

    private fun TrackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun trackOfTheRangeIsDrawnWithItsMileageAndSegments() {
        val activity = open("2024-05-20 00:00:00", "2024-05-20 23:59:59")
        TestLooper.waitUntil { activity.findViewById<View>(R.id.controlView).visibility == View.VISIBLE && activity.text(R.id.tvMiles).isNotEmpty() }
        assertEquals("four points of the day: the seek bar steps through them", 3, activity.findViewById<AppCompatSeekBar>(R.id.seekBar).max)
        assertEquals("16.0km", activity.text(R.id.tvMiles))
        assertEquals("29分钟", activity.text(R.id.tvDuration))
        // The three figures agree: 16.0 km over 29 minutes is 16 × 60 / 29 ≈ 33.1 km/h.
        assertEquals("33.1km/h", activity.text(R.id.tvSpeed))

        // The text record stays hidden until this toggle is tapped; its list then holds two
        // segments for the day.
        activity.findViewById<TextView>(R.id.tvTextRecord).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layText).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun rangeWithoutPointsShowsATipAndNoSegments() {
        val activity = open("2024-05-22 00:00:00", "2024-05-22 23:59:59")
        // The empty-range tip is a dialog, not a toast, so ShadowDialog is read; the mileage wait
        // makes sure that request has also finished.
        TestLooper.waitUntil { ShadowDialog.getLatestDialog() != null && activity.text(R.id.tvMiles).isNotEmpty() }
        assertEquals("暂无历史轨迹!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.controlView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layEmpty).visibility)
    }

    @Test
    fun refusedMileageRequestShowsDashes() {
        // Start and end are swapped, so the start lies after the end; the server refuses the
        // mileage query and the screen shows a dash instead of a distance.
        val activity = open("2024-05-20 23:59:59", "2024-05-20 00:00:00")
        TestLooper.waitUntil { activity.text(R.id.tvMiles).isNotEmpty() }
        assertEquals("-", activity.text(R.id.tvMiles))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layEmpty).visibility)
    }
}
