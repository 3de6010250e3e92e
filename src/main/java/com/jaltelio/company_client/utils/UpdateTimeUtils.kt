package com.jaltelio.company_client.utils

/**
 * How fresh a vehicle's last report is, as Veh.getMarkerType reads it: 100 when it has not reported
 * for a day (shown as offline), 200 when it has not reported for ten minutes (shown as parked),
 * 0 otherwise.
 */
object UpdateTimeUtils {

    private const val OFFLINE_AFTER = 24 * 60 * 60 * 1000L

    private const val PARKED_AFTER = 10 * 60 * 1000L

    fun comparison(lastReceiveTime: Long): Int {
        val silent = System.currentTimeMillis() - lastReceiveTime
        return when {
            silent > OFFLINE_AFTER -> 100
            silent > PARKED_AFTER -> 200
            else -> 0
        }
    }
}
