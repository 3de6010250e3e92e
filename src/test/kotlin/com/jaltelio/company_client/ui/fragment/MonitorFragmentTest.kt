/*
 * Tests MonitorFragment as MainActivity shows it after the monitor tab is clicked, using the stub
 * server's seeded layers: seven vehicles, two mor markers, three sites and enterprise 1001. setUp
 * logs in, accepts the map privacy prompt and puts RxJava's computation scheduler on a
 * TestScheduler, so the vehicle poll advances only when clock does; tearDown restores the real
 * schedulers. openTab returns the single attached fragment, and markers reads any of its private
 * marker maps by field name. The tests cover marker counts, a vehicle's sheet and the timed
 * refresh. They also close a sheet after a reset for both the vehicle and mor layers, and drop a
 * layer in the drawer and bring it back with reset.
 */
package com.jaltelio.company_client.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.ui.activity.MainActivity
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The monitor tab's layers as markers, a marker's sheet, the vehicles' timer and the layer drawer. */
@RunWith(RobolectricTestRunner::class)
class MonitorFragmentTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /** The polling timer's clock (Observable.interval runs on the computation scheduler). */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        TestLogin.login()
        TestLogin.acceptMapPrivacy()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Clicking tabMonitor makes the activity attach the fragment; single() fails the test if no
     * MonitorFragment, or more than one, is attached.
     */
    private fun openTab(): MonitorFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMonitor).performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<MonitorFragment>().single()
    }

    /**
     * Reads a private Map<String, Marker> field named by field, e.g. "vehMarkerMap". A wrong name
     * throws NoSuchFieldException here, while a wrong type surfaces only on use.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MonitorFragment.markers(field: String) =
        MonitorFragment::class.java.getDeclaredField(field).apply { isAccessible = true }.get(this) as Map<String, Marker>

    @Test
    fun layersShowAsMarkersAVehicleOpensItsSheetAndTheTimerMovesVehicles() {
        val monitor = openTab()
        // Waits for all layers in one condition, since they load separately. The enterprise layer
        // must hold exactly the key "1001".
        TestLooper.waitUntil {
            monitor.markers("vehMarkerMap").size == 7 && monitor.markers("morMarkerMap").size == 2 &&
                monitor.markers("siteMarkerMap").size == 3 && monitor.markers("entMarkerMap").keys == setOf("1001")
        }

        // Runs a second of queued main-thread work before the marker click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The listener is private, so it is fetched by reflection and called with the DEV1001
        // marker directly.
        val listener = MonitorFragment::class.java.getDeclaredField("mMarkerClickListener").apply { isAccessible = true }
        (listener.get(monitor) as AMap.OnMarkerClickListener).onMarkerClick(monitor.markers("vehMarkerMap")["DEV1001"]!!)
        // The sheet is a DialogFragment tagged "veh"; waiting for its view means its fields are
        // bound before the plate is read.
        TestLooper.waitUntil { (monitor.childFragmentManager.findFragmentByTag("veh") as DialogFragment?)?.view != null }
        val sheet = monitor.childFragmentManager.findFragmentByTag("veh") as DialogFragment
        assertEquals("豫A12345 | 01", sheet.requireView().findViewById<TextView>(R.id.tvVehNo).text.toString())

        StubServer.store.find("monitorVehicles", "deviceNo", "DEV1002")!!.addProperty("lat", "34.7501")
        // Ten seconds on the test clock fires the vehicle poll, which picks up DEV1002's edited
        // latitude from the store.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        TestLooper.waitUntil { monitor.markers("vehMarkerMap")["DEV1002"]!!.position.latitude == 34.7501 }
    }

    @Test
    fun aSheetClosedAfterAResetLeavesTheMapAsItIs() {
        val monitor = openTab()
        val listener = MonitorFragment::class.java.getDeclaredField("mMarkerClickListener").apply { isAccessible = true }
        // The layer name is both the dialog tag and the field prefix: "mor" reads morMarkerMap and
        // finds the dialog tagged "mor".
        for ((layer, id) in listOf("veh" to "DEV1001", "mor" to "SJG1001")) {
            // Waited again each round, because the previous round's reset and dismissal must have
            // left both layers whole.
            TestLooper.waitUntil { monitor.markers("vehMarkerMap").size == 7 && monitor.markers("morMarkerMap").size == 2 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            (listener.get(monitor) as AMap.OnMarkerClickListener).onMarkerClick(monitor.markers(layer + "MarkerMap")[id]!!)
            TestLooper.waitUntil { (monitor.childFragmentManager.findFragmentByTag(layer) as DialogFragment?)?.view != null }
            // Reset is tapped while the sheet is still open, before it is dismissed.
            tap(monitor.requireView().findViewById(R.id.btnReset))
            (monitor.childFragmentManager.findFragmentByTag(layer) as DialogFragment).dismiss()
            // Runs the dismissal transaction now, so its effect on the map is done before the next
            // round's wait checks the markers.
            monitor.childFragmentManager.executePendingTransactions()
        }
    }

    @Test
    fun aLayerDroppedInTheDrawerLeavesTheMapAndResetBringsItBack() {
        val monitor = openTab()
        TestLooper.waitUntil { monitor.markers("vehMarkerMap").size == 7 }

        // The drawer as btnItems opens and closes it, without the slide that Robolectric does not draw.
        val drawerLayout = monitor.requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout)
        val drawer = monitor.requireView().findViewById<View>(R.id.drawer)
        drawerLayout.openDrawer(drawer, false)
        val options = monitor.requireView().findViewById<RecyclerView>(R.id.recycleItems)
        // A RecyclerView creates no rows until it is measured and laid out. A 480×2000 box binds
        // at least the first option, so getChildAt(0) is not null.
        options.measure(0, 0)
        options.layout(0, 0, 480, 2000)
        // Unticks the first option; the wait below shows this is the vehicle layer.
        options.getChildAt(0).findViewById<CheckBox>(R.id.cbOption).performClick()
        drawerLayout.closeDrawer(drawer, false)

        // Only the vehicles go: the two mor markers stay.
        TestLooper.waitUntil { monitor.markers("vehMarkerMap").isEmpty() && monitor.markers("morMarkerMap").size == 2 }
        // The site layer is untouched by dropping vehicles.
        assertEquals(3, monitor.markers("siteMarkerMap").size)

        // Reset ticks every layer again and polls the vehicles anew.
        tap(monitor.requireView().findViewById(R.id.btnReset))
        TestLooper.waitUntil { monitor.markers("vehMarkerMap").size == 7 }
        // The reset must also tick the first option again in the drawer list.
        assertTrue(options.row(0).findViewById<CheckBox>(R.id.cbOption).isChecked)
        StubServer.store.find("monitorVehicles", "deviceNo", "DEV1002")!!.addProperty("lat", "34.7501")
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        // Vehicles brought back by the reset still follow the timer: a ten-second tick moves
        // DEV1002.
        TestLooper.waitUntil { monitor.markers("vehMarkerMap")["DEV1002"]!!.position.latitude == 34.7501 }
    }
}
