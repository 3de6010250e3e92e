// Server stand-in for the app's back ends (app., order., video., advice.service.example): repair reports and
// the devices they can be made for.
package com.jaltelio.stubs.server

import com.jaltelio.stubs.server.Envelope.APP
import java.text.SimpleDateFormat
import java.util.Date

fun Routes.repairRoutes() {
    // the enterprise's reports, newest first, one page (RepairListModel).
    post(APP, "/equipmentMaintenance/page", empty = { Empty.RECORDS }) { call ->
        val repairs = call.store.rows("repairs").filter { it.int("enterpriseId") == call.user!!.int("enterpriseId") }
        call.okPage(repairs.sortedByDescending { it.int("id") }
            .map { it.pick("id", "equipmentNo", "deviceNo", "type", "mainState", "createTime", "issueDescription") })
    }

    // the enterprise's devices of a type (1 vehicle, 2 mortar tank) whose number holds equipmentNo.
    post(APP, "/equipmentMaintenance/deviceList", empty = { Empty.DATA_LIST }) { call ->
        val search = call.param("equipmentNo").orEmpty()
        call.ok(call.store.rows("repairDevices").filter {
            it.int("enterpriseId") == call.user!!.int("enterpriseId") && it.str("type") == call.param("type") &&
                it.str("equipmentNo").contains(search)
        }.map { it.pick("deviceNo", "equipmentNo", "version") + json("tag" to 0) })
    }

    // stores a report for one of the enterprise's devices; it starts untreated (mainState "1").
    post(APP, "/equipmentMaintenance/save") { call ->
        val user = call.user!!
        val device = call.store.rows("repairDevices").firstOrNull {
            it.int("enterpriseId") == user.int("enterpriseId") && it.str("deviceNo") == call.param("deviceNo") &&
                it.str("type") == call.param("type")
        }
        val description = call.param("issueDescription").orEmpty()
        when {
            device == null -> call.fail("请选择要报修的设备")
            description.isBlank() || description.length > 100 -> call.fail("故障描述为1到100字")
            call.param("contacts").isNullOrBlank() || call.param("contactPhone").isNullOrBlank() -> call.fail("请填写联系人和联系电话")
            else -> {
                call.store.insert("repairs", device.pick("deviceNo", "equipmentNo", "version", "type") + json(
                    "enterpriseId" to user.int("enterpriseId"), "issueDescription" to description,
                    "contacts" to call.param("contacts"), "contactPhone" to call.param("contactPhone"), "mainState" to "1",
                    "createTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))
                call.ok(null)
            }
        }
    }
}
