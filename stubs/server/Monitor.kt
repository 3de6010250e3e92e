// Server stand-in for the app's back ends (app., order., video., advice.service.example): the monitoring map,
// its info sheets, search, a tank's remote setting, a vehicle's track and mileage.
// Map objects are the enterprise's own: monitorVehicles, monitorPots (seed-monitor.json), the sites
// that site management lists (constructionSites, seed-assets.json) and seed.json's enterprises.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER
import java.text.SimpleDateFormat

fun Routes.monitorRoutes() {
    // flag = the layers asked for ("3" vehicles, "4" tanks, "2" sites, "1" enterprise, e.g. "3421"); a layer
    // not asked for stays null. With param, only the one object it names (flag 3: plate, 4: deviceNo, 2: prjId or
    // site name, 1: enterprise id).
    post(APP, "/specificAreaData/monitorMapAndListInfo") { call ->
        val flag = call.param("flag").orEmpty()
        val param = call.param("param")
        val own = MapObjects(call)
        fun layer(key: String, rows: List<JsonObject>, matches: (JsonObject) -> Boolean) =
            if (flag.contains(key)) rows.filter { param == null || matches(it) } else null
        call.ok(json(
            "vehList" to layer("3", own.vehicles) { it.str("plateNo") == param }?.map { mapVehicle(it) },
            "morList" to layer("4", own.pots) { it.str("deviceNo") == param }?.map { mapPot(it) },
            "siteList" to layer("2", own.sites) { it.str("prjId") == param || it.str("name") == param }
                ?.map { it.pick("prjId", "name") + json("point" to point(it)) },
            "enterpriseList" to layer("1", listOf(own.enterprise)) { it.str("id") == param }
                ?.map { json("icon" to "", "id" to it.str("id"), "name" to it.str("name"), "point" to point(it)) },
        ))
    }

    // the sheet of one object; flag as above, id = vehicle/tank deviceNo, site prjId, enterprise id.
    post(APP, "/specificAreaData/info") { call ->
        val id = call.param("id").orEmpty()
        val own = MapObjects(call)
        val data = when (call.param("flag")) {
            "3" -> own.vehicles.find { it.str("deviceNo") == id }?.let { vehicleInfo(it, own.enterprise) }
            "4" -> own.pots.find { it.str("deviceNo") == id }?.let { potInfo(it) }
            "2" -> own.sites.find { it.str("prjId") == id }?.let { site ->
                site.pick("name", "address", "buildingUnit", "contacts", "contactPhone") + json(
                    "id" to site.str("prjId"), "baiDuX" to site.str("lng"), "baiDuY" to site.str("lat"), "routeVos" to emptyList<Any>(),
                    "mortarPotVos" to own.pots.filter { it.str("siteName") == site.str("name") }
                        .map { json("id" to it.int("mortarPotId"), "platformNo" to it.str("platformNo"), "selfNo" to it.str("selfNo"), "deviceNo" to it.str("deviceNo")) })
            }
            "1" -> own.enterprise.takeIf { it.str("id") == id }?.let { ent ->
                ent.pick("name", "registeredAddress", "businessScope", "contact", "contactPhone") + json(
                    "baiDuX" to ent.str("lng"), "baiDuY" to ent.str("lat"), "vehicleNum" to own.vehicles.size,
                    "potNum" to own.pots.size, "factoryNum" to ent.int("factoryNum"))
            }
            else -> null
        }
        data?.let { call.ok(it) } ?: call.fail("未找到该对象")
    }

    // the enterprise's objects whose plate, self number, tank number or name holds the keyword.
    post(APP, "/specificAreaData/search", empty = { Empty.DATA_LIST }) { call ->
        val key = call.param("param").orEmpty()
        if (key.isEmpty()) return@post call.fail("请输入关键字")
        val own = MapObjects(call)
        val titles = own.vehicles.map { it.str("plateNo") + if (it.str("selfNo").isEmpty()) "" else "(${it.str("selfNo")})" } +
            own.pots.map { it.str("platformNo") } + own.sites.map { it.str("name") } + own.enterprise.str("name")
        call.ok(titles.filter { it.contains(key) }.map { json("title" to it) })
    }

    // settingType 2 zeroes the tank, 1 calibrates it to weight (kg); only an online tank takes a setting.
    post(APP, "/remote/setting/mortarpot") { call ->
        // The map's tanks and the managed ones (mortarPots, Assets.kt) take the same settings.
        val pot = (MapObjects(call).pots + call.ownRows("mortarPots")).find { it.str("deviceNo") == call.param("deviceNo") }
        val weight = call.param("weight")?.toIntOrNull()
        when {
            pot == null -> call.fail("未找到该砂浆罐")
            pot.int("onLineFlag") != 1 -> call.fail("设备不在线，无法远程设置")
            call.param("settingType") == "2" -> { pot.addProperty("remainCapacity", 0); call.ok(null) }
            call.param("settingType") != "1" -> call.fail("设置类型错误")
            weight == null || weight < 0 -> call.fail("请输入标定数值")
            else -> { pot.addProperty("remainCapacity", weight); call.ok(null) }
        }
    }

    // the points of deviceNo between startTime and endTime ("yyyy-MM-dd HH:mm:ss"), in time order.
    post(APP, "/specificAreaData/vehicleTrackEnt", empty = { json("data" to json("gpsList" to emptyList<Any>())) }) { call ->
        val deviceNo = call.param("deviceNo").orEmpty()
        if (MapObjects(call).vehicles.none { it.str("deviceNo") == deviceNo }) return@post call.fail("未找到该车辆")
        val range = call.range() ?: return@post call.fail("请选择正确的时间段")
        val points = call.store.rows("trackPoints")
            .filter { it.str("deviceNo") == deviceNo && it.str("gpsTime") in range }.sortedBy { it.str("gpsTime") }
        val data = json("gpsList" to points, "point" to points.firstOrNull()?.let { json("lat" to it.str("lat"), "lng" to it.str("lng")) })
        Reply.json(APP.reply(APP.okCode, if (points.isEmpty()) "该时段没有行驶轨迹" else "操作成功", json("data" to data)))
    }

    // (order host) the driving segments of deviceNo begun in the range, with their totals.
    get(ORDER, "/mapMonitor/vehicleMile/list") { call ->
        val deviceNo = call.param("deviceNo").orEmpty()
        val range = call.range() ?: return@get call.fail("请选择正确的时间段")
        val segments = call.store.rows("mileSegments")
            .filter { it.str("deviceNo") == deviceNo && it.str("beginTime") in range }.sortedBy { it.str("beginTime") }
        val minutes = segments.sumOf { it.int("minutes") }
        val km = segments.sumOf { it.str("mileage").toDouble() }
        val rangeMinutes = (TIME.parse(range.endInclusive).time - TIME.parse(range.start).time) / 60_000
        call.ok(json(
            "totalMileage" to "%.1fkm".format(km),
            "totalDrivingTime" to "${minutes}分钟",
            "totalStayTime" to "${rangeMinutes - minutes}分钟",
            "averageSpeed" to if (minutes == 0) "0km/h" else "%.1fkm/h".format(km * 60 / minutes),
            "records" to segments.map {
                it.pick("beginTime", "endTime", "mileage", "beginLatitude", "beginLongitude", "endLatitude", "endLongitude") +
                    json("duration" to "${it.int("minutes")}分钟")
            },
        ))
    }
}

private val TIME get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

/** The form's startTime..endTime when both are times and in order. */
private fun Call.range(): ClosedRange<String>? {
    val start = param("startTime").orEmpty()
    val end = param("endTime").orEmpty()
    val ok = runCatching { TIME.parse(start).before(TIME.parse(end)) }.getOrDefault(false)
    return if (ok) start..end else null
}

/** The map objects of the caller's enterprise. */
private class MapObjects(call: Call) {
    val enterprise = call.store.enterpriseOf(call.user!!)
    private val id = enterprise.str("id")
    val vehicles = call.store.rows("monitorVehicles").filter { it.str("enterpriseId") == id }
    val pots = call.store.rows("monitorPots").filter { it.str("enterpriseId") == id }
    val sites = call.ownRows("constructionSites").map {
        it.pick("name", "address", "buildingUnit", "contacts", "contactPhone") + json("prjId" to it.str("id"), "lat" to it.str("baiDuY"), "lng" to it.str("baiDuX"))
    }
}

private fun point(row: JsonObject) = json("lat" to row.str("lat"), "lng" to row.str("lng"))

private fun mapVehicle(row: JsonObject) =
    row.pick("acc", "alarmStatus", "deviceNo", "direction", "drumStatus", "isHalt", "lastReceiveTime", "location", "onLineFlag",
        "plateNo", "selfNo", "speed", "type", "vehicleId", "vehicleType") + json("point" to point(row))

private fun vehicleInfo(row: JsonObject, enterprise: JsonObject) = row.deepCopy().apply { remove("drumStatusStr") } + json(
    "point" to point(row),
    "drumStatus" to row.str("drumStatusStr"),
    "vehicleType" to row.str("vehicleTypeName"),
    "onLine" to if (row.int("onLineFlag") == 1) "在线" else "离线",
    "speed" to if (row.int("onLineFlag") == 1) row.str("speed") else "--",
    "enterpriseName" to enterprise.str("name"),
)

private fun mapPot(row: JsonObject) =
    row.pick("alarmRemainNum", "deviceNo", "isHalt", "lastReceiveTime", "location", "mortarPotId", "motorStatus", "onLineFlag",
        "platformNo", "remainCapacity", "serviceStatus") + json("selfNO" to row.str("selfNo"), "point" to point(row))

private fun potInfo(row: JsonObject) =
    row.pick("address", "deviceNo", "deviceServiceEndDate", "lastReceiveTime", "linkMan", "linkPhone", "mortarPotId", "onLineFlag",
        "platformNo", "selfNo", "serviceStatus", "siteName") +
        json("remainCapactiy" to row.str("remainCapacity"), "onLine" to if (row.int("onLineFlag") == 1) "在线" else "离线", "point" to point(row))
