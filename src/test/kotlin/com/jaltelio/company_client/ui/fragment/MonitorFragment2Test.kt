/*
 * Checks how MonitorFragment2 draws and refreshes vehicles when it is added straight into
 * MainActivity's content frame and fed by the class's stub server. It reads the private
 * vehMarkerMap and mMarkerClickListener fields by reflection. setUp logs in and accepts the map
 * privacy prompt. It also routes RxJava's computation scheduler to a TestScheduler, so the vehicle
 * poll ticks only when the test advances that clock; tearDown resets the plugins. The single test
 * waits for seven markers, edits a stored vehicle's latitude and advances ten seconds, expecting a
 * new marker at the new position. It then opens a vehicle's dialog, taps reset, dismisses the
 * dialog and expects seven markers again.
 */
package com.jaltelio.company_client.ui.fragment

import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.ui.activity.MainActivity
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The vehicles' monitor map: its vehicles, their timer and a vehicle's panel. */
@RunWith(RobolectricTestRunner::class)
class MonitorFragment2Test {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /** The polling timer's clock (Observable.interval runs on the computation scheduler). */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        TestLogin.login()
        TestLogin.acceptMapPrivacy()
        // Set before the test creates the fragment, so the interval the fragment builds later
        // takes the test clock instead of a real one.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Unchecked cast: a field of another type would fail only when an entry is read, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MonitorFragment2.vehicles() =
        MonitorFragment2::class.java.getDeclaredField("vehMarkerMap").apply { isAccessible = true }.get(this) as Map<String, Marker>

    @Test
    fun vehiclesShowOnceTheTimerMovesThemAndAPanelClosedAfterAResetLeavesTheMap() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val monitor = MonitorFragment2()
        // commitNow attaches the fragment synchronously, so its view and map exist before the
        // first wait.
        main.supportFragmentManager.beginTransaction().add(R.id.flContent, monitor).commitNow()
        // alarming vehicles among them, whose waves are drawn on the UI thread
        TestLooper.waitUntil { monitor.vehicles().size == 7 }

        // Kept so the test can later show this very marker object was removed rather than moved in
        // place.
        val moved = monitor.vehicles()["DEV1002"]!!
        StubServer.store.find("monitorVehicles", "deviceNo", "DEV1002")!!.addProperty("lat", "34.7501")
        // Ten seconds on the test clock fires the polling interval, so the fragment fetches the
        // vehicle list with the edited latitude.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        TestLooper.waitUntil { monitor.vehicles()["DEV1002"]!!.position.latitude == 34.7501 }
        assertTrue(moved.isRemoved)

        // Runs a second of queued main-thread work before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The click listener is private, so the test calls it directly with the DEV1001 marker.
        val listener = MonitorFragment2::class.java.getDeclaredField("mMarkerClickListener").apply { isAccessible = true }
        (listener.get(monitor) as AMap.OnMarkerClickListener).onMarkerClick(monitor.vehicles()["DEV1001"]!!)
        // Waiting until the "veh" dialog has a view ensures it is fully created before reset is
        // tapped.
        TestLooper.waitUntil { (monitor.childFragmentManager.findFragmentByTag("veh") as DialogFragment?)?.view != null }
        tap(monitor.requireView().findViewById(R.id.btnReset))
        (monitor.childFragmentManager.findFragmentByTag("veh") as DialogFragment).dismiss()
        // Runs the dismiss transaction at once, so whatever the fragment does on the closed dialog
        // happens before the last wait.
        monitor.childFragmentManager.executePendingTransactions()
        // Seven markers again show that closing the dialog after a reset left the vehicle layer
        // whole.
        TestLooper.waitUntil { monitor.vehicles().size == 7 }
    }
}
