package com.jaltelio.company_client.utils

import com.amap.api.location.AMapLocation

/**
 * The GPS fixes of the route being recorded, in order.
 */
object PathRecordUtil {

    val pathLine = ArrayList<AMapLocation>()

    fun addPoint(location: AMapLocation) {
        pathLine.add(location)
    }

    /** The path as the server stores it (routeList): "[[lng,lat],[lng,lat],…]". */
    val pathLineString: String
        get() = pathLine.joinToString(",", "[", "]") { "[${it.longitude},${it.latitude}]" }
}
