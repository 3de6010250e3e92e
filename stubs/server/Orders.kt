// Server stand-in for the app's back ends (app., order., video., advice.service.example): orders, site contracts
// and their review, transport tasks with their state records, and the fleet of the transport pool (the task's vehicle is
// the monitor sheet's, flag 3).
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun Routes.orderRoutes() {
    // JSON QueryOrderListBody {state, monthTime (yyyy-MM), siteName, orderNo, grade, page, limit}.
    post(ORDER, "/orderform/app/order/{enterpriseId}/getPages", empty = { Empty.PAGE }) { call ->
        val orders = call.own("orders") ?: return@post call.fail(NOT_YOURS)
        val rows = orders.filter { order ->
            call.matches("state") { order.str("state") == it } &&
                call.matches("monthTime") { order.str("createTime").startsWith(it) } &&
                call.matches("siteName") { order.str("siteName").contains(it) } &&
                call.matches("orderNo") { order.str("orderNo").contains(it) } &&
                call.matches("grade") { order.str("grade") == it }
        }
        call.okPage(rows.sortedByDescending { it.str("createTime") }.map { order(call.store, it) })
    }

    // query OrderNo.
    get(ORDER, "/orderform/app/order/{enterpriseId}/getInfo") { call ->
        val order = call.own("orders")?.firstOrNull { it.str("orderNo") == call.param("OrderNo") }
            ?: return@get call.fail("订单不存在")
        call.ok(order(call.store, order))
    }

    // the contract of a site, with its credit (credCubeCount, credCubeBalance, contractDoneCubeCount).
    get(ORDER, "/orderform/app/siteContract/{enterpriseId}/getInfo") { call ->
        val contract = call.own("siteContracts")?.firstOrNull { it.str("siteId") == call.param("siteId") }
            ?: return@get call.fail("该工地没有合同")
        call.ok(CONTRACT_DEFAULTS + contract)
    }

    // approveState 1 passes a pending order (state 0 -> 1), 2 rejects it with a reason (-> 5, closed).
    // contractNo carries the order number.
    post(ORDER, "/dispatch/wsEntSiteContract/{enterpriseId}/approveEntSiteContract") { call ->
        val order = call.own("orders")?.firstOrNull { it.str("orderNo") == call.param("contractNo") }
            ?: return@post call.fail("订单不存在")
        val reason = call.param("rejectReason").orEmpty().trim()
        when {
            order.int("state") != 0 -> return@post call.fail("订单已审核")
            call.param("approveState") == "1" -> order.addProperty("state", 1)
            call.param("approveState") != "2" -> return@post call.fail("审核结果无效")
            reason.isEmpty() -> return@post call.fail("请填写拒绝原因")
            else -> {
                order.addProperty("state", 5)
                order.addProperty("rejectReason", reason)
            }
        }
        order.addProperty("updateTime", now())
        call.ok(null)
    }

    // JSON QueryTaskListBody {orderNo, taskNo, siteName, state, beginTime, endTime (of the load time), page, limit}.
    post(ORDER, "/orderform/app/order/task/{enterpriseId}/getPages", empty = { Empty.PAGE }) { call ->
        val tasks = call.own("tasks")?.map { task(call.store, it) } ?: return@post call.fail(NOT_YOURS)
        val rows = tasks.filter { task ->
            call.matches("orderNo") { task.str("orderNo") == it } &&
                call.matches("taskNo") { task.str("taskNo").contains(it) } &&
                call.matches("siteName") { task.str("siteName").contains(it) } &&
                call.matches("state") { task.str("state") == it } &&
                call.matches("beginTime") { task.str("loadTime") >= it } &&
                call.matches("endTime") { task.str("loadTime") <= it }
        }
        call.okPage(rows.sortedByDescending { it.str("loadTime") })
    }

    // query taskNo; the task with its order's site.
    get(ORDER, "/orderform/app/order/task/{enterpriseId}/getInfo") { call ->
        val task = call.ownTask() ?: return@get call.fail("任务不存在")
        call.ok(task(call.store, task))
    }

    // query taskNo, type=1: the task's state records (time nodes) in order.
    post(ORDER, "/orderform/app/orderState/{enterpriseId}/getRecordList", empty = { Empty.LIST }) { call ->
        val task = call.ownTask() ?: return@post call.fail("任务不存在")
        call.okList(call.store.rows("taskRecords").filter { it.str("taskNo") == task.str("taskNo") }.sortedBy { it.int("currentState") })
    }

    // query taskNo, orderNo, state: who handled that state (signer, rejecter) and why.
    get(ORDER, "/orderform/app/orderState/{enterpriseId}/getRecordInfo") { call ->
        val task = call.ownTask() ?: return@get call.fail("任务不存在")
        val record = call.store.rows("taskRecords").firstOrNull {
            it.str("taskNo") == task.str("taskNo") && it.str("orderNo") == call.param("orderNo") && it.str("currentState") == call.param("state")
        } ?: return@get call.fail("没有该状态的记录")
        call.ok(RECORD_DEFAULTS + record + json("nickName" to record.str("nickname")))
    }

    // query searchKey (part of the plate), yszt (one state or a comma list), limit, page.
    get(ORDER, "/dispatch/tVehicle/{enterpriseId}/listAppVehicle", empty = { Empty.PAGE }) { call ->
        val vehicles = call.own("fleetVehicles") ?: return@get call.fail(NOT_YOURS)
        val states = call.param("yszt").orEmpty().split(',')
        val rows = vehicles.filter { vehicle ->
            vehicle.str("yszt") in states && call.matches("searchKey") { vehicle.str("plateNo").contains(it) }
        }
        call.okPage(rows.map { VEHICLE_DEFAULTS + it })
    }

    // query vehicleId.
    get(ORDER, "/dispatch/tVehicle/{enterpriseId}/getVehicleDetail") { call ->
        val vehicle = call.own("fleetVehicles")?.firstOrNull { it.str("id") == call.param("vehicleId") }
            ?: return@get call.fail("车辆不存在")
        call.ok(VEHICLE_DEFAULTS + vehicle)
    }
}

private const val NOT_YOURS = "无权查看该企业的数据"

/** The rows of [table] of the path's enterprise, or null when that is not the caller's enterprise. */
private fun Call.own(table: String): List<JsonObject>? {
    val enterprise = param("enterpriseId")
    if (enterprise != user!!.str("enterpriseId")) return null
    return store.rows(table).filter { it.str("enterpriseId") == enterprise }
}

private fun Call.ownTask(): JsonObject? = own("tasks")?.firstOrNull { it.str("taskNo") == param("taskNo") }

/** True when the filter [name] is absent or empty, or when [test] holds for its value. */
private fun Call.matches(name: String, test: (String) -> Boolean): Boolean =
    param(name).let { it.isNullOrEmpty() || test(it) }

private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** An order as OrderData/OrderInfoData read it; countTask counts its tasks. */
private fun order(store: Store, order: JsonObject): JsonObject =
    ORDER_DEFAULTS + order + json("countTask" to store.rows("tasks").count { it.str("orderNo") == order.str("orderNo") }.toString())

/** A task as TaskListData/TaskInfoData read it, with its order's site and concrete. */
private fun task(store: Store, task: JsonObject): JsonObject {
    val order = store.find("orders", "orderNo", task.str("orderNo")) ?: JsonObject()
    return TASK_DEFAULTS + order.pick("siteName", "buildUnit", "grade", "construcLocation", "construcType", "construcTime") +
        json("siteAddress" to order.str("address"), "imperviousLevel" to order.str("imperviousLevel")) + task
}

private val ORDER_DEFAULTS = json(
    "remark" to "", "rejectReason" to "", "orderDoneCubeCount" to "0", "orderSignCubeCount" to "0", "updateTime" to "",
    "enterpriseName" to "郑州星河商砼有限公司", "type" to 1, "togeInfor" to 0, "requstSpecial" to 0, "specialConcrete" to "",
    "fibre" to "", "expansive" to "", "imperviousLevel" to "", "refuseLap" to "", "earlyStrength" to "", "otherType" to "",
    "startInterval" to "",
)

private val CONTRACT_DEFAULTS = json(
    "buildingUnit" to "", "businessNo" to "", "businessState" to 1, "contactPhone" to "", "contacts" to "", "contractCubeBalance" to 0,
    "contractCubeCount" to 0, "contractEndTime" to "", "contractSignTime" to "", "contractStratTime" to "", "coords" to "",
    "countryCode" to "", "createTime" to "", "gaoDeX" to "", "gaoDeY" to "", "nickname" to "", "operId" to 0, "phone" to "",
    "radius" to "", "reason" to "", "remark" to "", "scopeType" to "", "singleCredCube" to 0, "siteAddress" to "", "state" to 1,
    "updateTime" to "",
)

private val TASK_DEFAULTS = json(
    "siteFinishState" to 0, "reason" to "", "remark" to "", "createTime" to "", "updateTime" to "", "openTime" to "",
    "vehicleWeigh" to "", "weighType" to "", "signName" to "", "signPhone" to "", "enterpriseName" to "郑州星河商砼有限公司",
)

private val RECORD_DEFAULTS = json("createTime" to "", "rejectReason" to "", "reason" to "", "remark" to "", "type" to 1, "updateTime" to "")

private val VEHICLE_DEFAULTS = json(
    "alarmStatus" to "", "baiDuX" to "", "baiDuY" to "", "construcLocation" to "", "construcTime" to "", "construcType" to "",
    "drumStatus" to 0, "grade" to "", "location" to "", "mileage" to "", "mobile" to "", "onLine" to 1, "remainingOil" to "",
    "remark" to "", "rotationDuration" to "", "serviceStatus" to "", "siteName" to "", "speed" to "", "stopTime" to "",
    "taskId" to "", "updateTime" to "", "vehicleCubeWeigh" to "",
)
