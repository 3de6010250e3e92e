/*
 * Checks how Veh.getMarkerType() picks a marker code. Halt, offline state and a stale report are
 * weighed before movement, and only a fresh, located, online vehicle is told apart by its speed,
 * drum value and acc value.
 */
package com.jaltelio.company_client.data.bean

import org.junit.Assert.assertEquals
import org.junit.Test

class VehTest {

    /**
     * Builds a vehicle that is online, located, just reported and standing still, with each
     * parameter moving one input; silentMinutes backdates the report time, so 25 * 60 = 1500
     * minutes is past a day.
     */
    private fun veh(isHalt: Int = 0, onLine: Int = 1, silentMinutes: Long = 0, location: Int = 1,
                    speed: Double = 0.0, drum: Int = 0, acc: String? = "1") =
        Veh(acc, 0, "dev-1", "90", drum, isHalt, System.currentTimeMillis() - silentMinutes * 60_000,
            location, onLine, "豫A12345", Point("34.75", "113.64"), "01", speed, 3, 1, 2)

    @Test
    fun markerTypeFollowsHaltOnlineAndReportFreshness() {
        // A halted vehicle gets 0 although it is also offline, so the halt is judged before the
        // offline state.
        assertEquals(0, veh(isHalt = 1, onLine = 0).getMarkerType())
        assertEquals(1, veh(onLine = 0).getMarkerType())
        assertEquals("silent for over a day shows offline", 1, veh(silentMinutes = 25 * 60).getMarkerType())
        assertEquals("silent for over ten minutes shows parked", 10, veh(silentMinutes = 30, speed = 40.0).getMarkerType())
        assertEquals(11, veh(location = 0).getMarkerType())
    }

    @Test
    fun markerTypeOfAFreshVehicleFollowsSpeedDrumAndAcc() {
        // Moving at 30, drum 1 gives 4 and drum -1 gives 6. Standing still with drum 0, acc "1"
        // gives 7 and a null acc gives 10, while drum 1 gives 8.
        assertEquals(4, veh(speed = 30.0, drum = 1).getMarkerType())
        assertEquals(6, veh(speed = 30.0, drum = -1).getMarkerType())
        assertEquals(7, veh(drum = 0, acc = "1").getMarkerType())
        assertEquals(10, veh(drum = 0, acc = null).getMarkerType())
        assertEquals(8, veh(drum = 1).getMarkerType())
    }
}
