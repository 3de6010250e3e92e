package com.jaltelio.company_client.data.bean

import com.amap.api.maps.model.LatLng

/**
 * A site marker of the monitor map. prjId is the id sent back to /specificAreaData/info with
 * flag 2. Missing coordinates fall back to 0; callers skip sites whose lat is empty first.
 */
data class Site(
    val point: Point,
    val prjId: String
) {
    /**
     * Null becomes 0, but an empty string still throws NumberFormatException.
     */
    val latLng: LatLng
        get() = LatLng((point.lat ?: "0").toDouble(), (point.lng ?: "0").toDouble())
}
