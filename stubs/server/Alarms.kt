// Server stand-in for the app's back ends (app., order., video., advice.service.example): the alarm centre,
// vehicle alarm records and ADAS alarms with their pictures and videos.
package com.jaltelio.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP

fun Routes.alarmRoutes() {
    // VehicleAlarmModel{data: {record: [...]}} (record, not records), newest first, 20 a page. Filters: type
    // (the alarm code), plateNo (TruckAlertActivity), plateNoOrName (plate or vehicle name, AlarmSearchActivity).
    post(APP, "/vehiclealarm/record", empty = { json("data" to json("record" to JsonArray())) }) { call ->
        val rows = call.store.rows("vehicleAlarms").filter { row ->
            call.matches("type", row.str("typeCode")) &&
                call.contains("plateNo", row.str("plateNo")) &&
                call.contains("plateNoOrName", row.str("plateNo"), row.str("vehName"))
        }.sortedByDescending { it.str("alarmTime") }
        val record = call.page(rows).map { it.pick("plateNo", "type", "alarmTime", "overSpeed", "duration", "address") }
        call.ok(json("record" to record))
    }

    // every ADAS/DSM alarm type (AlarmTypeModel{data: [AlarmTypeData]}).
    get(APP, "/adas/alarmType", empty = { Empty.DATA_LIST }) { call ->
        call.ok(call.store.rows("adasAlarmTypes"))
    }

    // AdasModel{data: {dataList, pageNumber, pageSize, pageTotal, total}}, newest first. Filters: the alarm
    // system and type codes, plateNo, enterpriseName, and plateNoOrEnterpriseName (the search screen's keyword).
    post(APP, "/adas/alarmHis", empty = { json("data" to adasPage(emptyList(), 1, 0, 0)) }) { call ->
        val rows = call.store.rows("adasAlarms").filter { row ->
            call.matches("alarmSystemCode", row.str("alarmSystemCode")) &&
                call.matches("alarmTypeCode", row.str("alarmTypeCode")) &&
                call.contains("plateNo", row.str("plateNo")) &&
                call.contains("enterpriseName", row.str("enterpriseName")) &&
                call.contains("plateNoOrEnterpriseName", row.str("plateNo"), row.str("enterpriseName"))
        }.sortedByDescending { it.str("alarmDateTime") }
        call.ok(adasPage(call.page(rows), call.intParam("pageNumber", 1), call.intParam("pageSize", 20), rows.size))
    }

    // the pictures (type 1) and videos (type 4) of the alarms in alarmNumStr (comma-joined), served by /files.
    post(APP, "/adas/lookOver", empty = { Empty.DATA_LIST }) { call ->
        val alarms = call.param("alarmNumStr").orEmpty().split(',')
        if (alarms.none { call.store.find("adasAlarms", "alarmNumStr", it) != null }) return@post call.fail("报警不存在")
        call.ok(call.store.rows("adasAlarmFiles").filter { it.str("alarmNumStr") in alarms }.map { it.pick("lookUri", "type") })
    }
}

/** No such parameter (or an empty one), or the parameter equals [value]. */
private fun Call.matches(name: String, value: String): Boolean = param(name).isNullOrEmpty() || param(name) == value

/** No such parameter (or an empty one), or one of [values] contains it. */
private fun Call.contains(name: String, vararg values: String): Boolean =
    param(name).isNullOrEmpty() || values.any { it.contains(param(name)!!) }

/** The rows of the asked page (pageNumber from 1, pageSize rows). */
private fun Call.page(rows: List<JsonObject>): List<JsonObject> {
    val size = intParam("pageSize", 20).coerceAtLeast(1)
    return rows.drop((intParam("pageNumber", 1).coerceAtLeast(1) - 1) * size).take(size)
}

private fun adasPage(rows: List<JsonObject>, number: Int, size: Int, total: Int): JsonObject =
    json("dataList" to rows, "pageNumber" to number, "pageSize" to size,
        "pageTotal" to if (size > 0) (total + size - 1) / size else 0, "total" to total)
