/*
 * Holds one route's detail and turns it into display values: map points, and mileage and duration
 * strings with a "--" fallback.
 */
package com.jaltelio.company_client.data.model.response

import com.amap.api.maps.model.LatLng
import com.jaltelio.common_library.utils.TimeUtils

data class RouteContentData(
    val createTime: String,
    val departureName: String,
    val enterpriseId: String,
    val id: String,
    val mileage: String?,
    val remark: String,
    val routeList: String,
    val appRouteList: Array<Array<Double>>,
    val routeName: String,
    val routeNo: String,
    val siteId: String,
    val siteName: String,
    val timeConsum: String?,
    val type: String,
    val updateTime: String
) {
    fun getPointList(): ArrayList<LatLng> {
        val list = arrayListOf<LatLng>()
        for (index in 0 until appRouteList.size) {
            val point = appRouteList[index]
            // Each pair is read as [longitude, latitude], so [116.4, 39.9] becomes LatLng(39.9,
            // 116.4); a pair with a zero or negative value is dropped.
            if (point[0] > 0 && point[1] > 0) { //过滤无效的点
                list.add(LatLng(point[1], point[0]))
            }
        }
        return list
    }

    fun getMiles(): String {
        return if (mileage.isNullOrEmpty()) "--" else mileage
    }

    fun getTimes(): String {
        // A timeConsum that is not a whole number, such as "abc", throws in toLong and shows "--".
        return if (timeConsum.isNullOrEmpty()) "--" else {
            try {
                "${TimeUtils.formatDuring(timeConsum!!.toLong())}"
            } catch (e: Exception) {
                "--"
            }
        }
    }
}
