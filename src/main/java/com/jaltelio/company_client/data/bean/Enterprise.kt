/*
 * Parcelable enterprise entry with an icon, id, name and Point, exposing its position as an AMap
 * LatLng.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcelable

import com.amap.api.maps.model.LatLng
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Enterprise(
    val icon: String,
    val id: String,
    val name: String,
    val point: Point
): Parcelable {
    // Missing coordinates fall back to 0
    val latLng: LatLng get() {
        return LatLng(((point.lat)?:"0").toDouble(), ((point.lng)?:"0").toDouble())
    }
}
