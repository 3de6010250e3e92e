/*
 * Exercises the real-time map screen against the stub server. Each sheet test opens MapActivity on
 * one located object, waits for its markers, taps one through the screen's own click listener and
 * checks the info sheet that opens; a separate test checks track playback on the seek bar. Private
 * fields are reached by reflection, because the markers live in lazy maps and the click listener
 * is not exposed. Taps are spaced by idling the main looper, and network-driven changes are
 * awaited with TestLooper.waitUntil.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.DialogFragment
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.Marker
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() {
        TestLogin.login()
        TestLogin.acceptMapPrivacy()
    }

    private fun open(type: String, key: String, value: String): MapActivity {
        // The intent carries the object kind as type and the object itself under key, for example
        // type 3 with vehicle_id for a vehicle.
        val intent = Intent(RuntimeEnvironment.getApplication(), MapActivity::class.java).putExtra("type", type).putExtra(key, value)
        return Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun MapActivity.markers(field: String): HashMap<String, Marker> {
        // A property declared with by lazy is backed by a field named after it plus $delegate, and
        // reading its value creates the map if it wasn't created yet.
        val f = MapActivity::class.java.getDeclaredField("$field\$delegate").apply { isAccessible = true }
        return (f.get(this) as Lazy<HashMap<String, Marker>>).value
    }

    /** Half a second on, past ViewUtil.isFastClick's guard. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps a marker as the map would: the screen's own marker click listener. */
    private fun MapActivity.tap(marker: Marker) {
        // Moves the looper clock on a second before every tap, so that several taps in a row are
        // not read as one fast double click.
        later()
        // Calling the stored listener directly takes the place of the map SDK dispatching the
        // click, so the tap needs no rendered map.
        val f = MapActivity::class.java.getDeclaredField("mMarkerClickListener").apply { isAccessible = true }
        (f.get(this) as AMap.OnMarkerClickListener).onMarkerClick(marker)
    }

    private fun MapActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * MapActivity located on one object ([key] = [value] of [type]), its marker [id] (in the [markers] map)
     * tapped, and the info sheet that opens ([tag]).
     */
    private fun openSheet(type: String, key: String, value: String, markers: String, id: String, tag: String): Pair<MapActivity, DialogFragment> {
        val activity = open(type, key, value)
        // Markers appear only after the object's location arrives, so the tap waits for a
        // non-empty map. The marker id is the key in that map, which can differ from the searched
        // value: vehicle 豫A12345 has marker DEV1001.
        TestLooper.waitUntil { activity.markers(markers).isNotEmpty() }
        activity.tap(activity.markers(markers)[id]!!)
        // The sheet is a DialogFragment found by tag, and its view is checked because the fragment
        // can be registered before its view is created.
        TestLooper.waitUntil { activity.sheet(tag)?.view != null }
        return activity to activity.sheet(tag)!!
    }

    /** Track playback: an alarm point shows its waves, and every step clears the last point's. */
    @Test
    fun trackPlaybackShowsTheWavesOfTheCurrentAlarmPointOnly() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MapActivity::class.java).putExtra("type", "1")
            .putExtra("deviceNo", "DEV1001").putExtra("startTime", "2024-05-20 00:00:00").putExtra("endTime", "2024-05-20 23:59:59")
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        val seekBar = activity.findViewById<AppCompatSeekBar>(R.id.seekBar)
        // A max of 3 means the track's four points have loaded.
        TestLooper.waitUntil { seekBar.max == 3 }
        @Suppress("UNCHECKED_CAST")
        val waves = MapActivity::class.java.getDeclaredField("circleList").apply { isAccessible = true }.get(activity) as List<Circle>
        seekBar.progress = 2
        assertEquals("the third point is an alarm", 5, waves.size)
        // Stepping on to the fourth point removes the five circles, and that point adds none of
        // its own.
        seekBar.progress = 3
        assertEquals(0, waves.size)
    }

    /** A located vehicle's sheet, its track for a chosen range, and the arrears rule in front of it. */
    @Test
    fun locatedVehicleOpensItsSheetAndTheTrackOfARangeUnlessInArrears() {
        val (activity, vehicle) = openSheet("3", "vehicle_id", "豫A12345", "vehMarkerMap", "DEV1001", "veh")
        assertEquals("豫A12345 | 01", vehicle.text(R.id.tvVehNo))
        val sheet = vehicle.requireView()
        later()
        // Opens the sheet's range pickers; the time fields are then set directly instead of
        // through the picker dialogs.
        sheet.findViewById<View>(R.id.layTrail).performClick()
        // the range as the two time pickers set it
        sheet.findViewById<TextView>(R.id.tvStartTime).text = "2024-05-20 00:00"
        sheet.findViewById<TextView>(R.id.tvEndTime).text = "2024-05-20 23:59"
        later()
        sheet.findViewById<View>(R.id.tvSearch).performClick()
        // peek leaves the intent in the queue, so nextStartedActivity can take it on the next
        // line.
        TestLooper.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val track = shadowOf(activity).nextStartedActivity
        assertEquals(TrackActivity::class.java.name, track.component!!.className)
        assertEquals("DEV1001", track.getStringExtra("deviceNo"))
        // The start text, given to the minute, is sent with :00 seconds appended.
        assertEquals("2024-05-20 00:00:00", track.getStringExtra("startTime"))

        // A second activity for a vehicle that the stub data has in arrears, where the same track
        // button raises the dialog checked below.
        val (_, arrears) = openSheet("3", "vehicle_id", "豫A55555", "vehMarkerMap", "DEV1003", "veh")
        later()
        arrears.requireView().findViewById<View>(R.id.layTrail).performClick()
        assertEquals("已欠费，暂不能使用此功能", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun tankSheetSettingReachesTheServer() {
        val (_, mor) = openSheet("4", "mortar_id", "SJG1001", "morMarkerMap", "SJG1001", "mor")
        assertEquals("SJ-001(1号罐)", mor.text(R.id.tvId))
        assertEquals("12.50t", mor.text(R.id.tvCur))
        later()
        mor.requireView().findViewById<View>(R.id.btnSetting).performClick()
        // The setting dialog is a child of the tank sheet, so it is looked up in the sheet's
        // childFragmentManager.
        TestLooper.waitUntil { mor.childFragmentManager.findFragmentByTag("setting")?.view != null }
        val setting = mor.childFragmentManager.findFragmentByTag("setting") as DialogFragment
        later()
        // Taps the weight option before any value is entered, so the first confirm has nothing to
        // send.
        setting.requireView().findViewById<View>(R.id.imageWeight).performClick()
        later()
        setting.requireView().findViewById<View>(R.id.btnSure).performClick()
        assertEquals("请标定数值!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
        setting.requireView().findViewById<EditText>(R.id.etWeight).setText(".")
        later()
        setting.requireView().findViewById<View>(R.id.btnSure).performClick()
        assertEquals("请标定数值!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
        // 2.01 t times 1000 is 2009.9999999999998 in floating point: sent rounded, as 2010 kg.
        setting.requireView().findViewById<EditText>(R.id.etWeight).setText("2.01")
        later()
        setting.requireView().findViewById<View>(R.id.btnSure).performClick()
        // The check reads the stored tank row, so it passes only once the request has reached the
        // server and updated remainCapacity.
        TestLooper.waitUntil { StubServer.store.find("monitorPots", "deviceNo", "SJG1001")!!.int("remainCapacity") == 2010 }
    }

    @Test
    fun siteAndEnterpriseSheets() {
        // For a site, the search value is its name while the marker key is its id.
        val (_, site) = openSheet("2", "site_id", "绿地滨湖国际城三期", "siteMarkerMap", "1", "site")
        assertEquals("中建七局第二建筑有限公司", site.text(R.id.tvBuildUnit))

        val (ent, sheet) = openSheet("6", "ent_id", "1001", "entMarkerMap", "1001", "ent")
        sheet.requireView().findViewById<View>(R.id.lay_more).performClick()
        // There is no wait before reading the started activity: the more link starts
        // EnterpriseDetailActivity right on the click, passing the enterprise id.
        val next = shadowOf(ent).nextStartedActivity
        assertEquals(EnterpriseDetailActivity::class.java.name, next.component!!.className)
        assertEquals("1001", next.getStringExtra("id"))
    }
}
