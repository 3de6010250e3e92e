/*
 * Holds one route's summary fields, with mileage formatted for display.
 */
package com.jaltelio.company_client.data.model.response

data class RouteData(
    val createTime: String,
    val departureName: String,
    val enterpriseId: Int,
    val id: String,
    val mileage: String?,
    val nickName: String,
    val remark: String,
    val routeName: String,
    val routeNo: String,
    val siteId: String,
    val siteName: String,
    val timeConsum: String,
    val type: Int
) {
    fun getMiles(): String {
        // Both branches append the unit: "12.5" shows "12.5 km", and null or empty shows "-- km".
        return if (mileage.isNullOrEmpty()) "-- km" else "$mileage km"
    }
}
