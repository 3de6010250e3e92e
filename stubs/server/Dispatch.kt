// Server stand-in for the app's back ends (app., order., video., advice.service.example): the enterprise's
// recorded routes and the vehicle dispatch assignments with the vehicle
// picker. Tables: routes, lineVehicles (seed-dispatch.json); the sites and vehicles are those of the
// vehicle, tank and site screens (constructionSites, companyVehicles; /mortarpot/sitelist is in Assets.kt).
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun Call.enterpriseId(): String = user!!.str("enterpriseId")

private fun Call.sitesOfEnterprise(): List<JsonObject> = ownRows("constructionSites")

/** The order host names the enterprise in the path; it must be the caller's own. */
private fun Call.ownEnterprise(): Boolean = param("enterpriseId") == enterpriseId()

private fun Call.findRoute(): JsonObject? =
    store.rows("routes").firstOrNull { it.str("id") == param("id") && it.str("enterpriseId") == enterpriseId() }

fun Routes.dispatchRoutes() {
    // SiteOfEntModel{code, list: [{address, enterpriseId, id, name}], message}.
    get(ORDER, "/dispatch/tEnterpriseSite/{enterpriseId}/listSiteByEntId", empty = { Empty.LIST }) { call ->
        if (!call.ownEnterprise()) return@get call.fail("无权访问该企业")
        call.okList(call.sitesOfEnterprise().map { it.pick("address", "enterpriseId", "id", "name") })
    }

    // RouteListModel, newest first; type equal, siteName and routeNo contained (absent or "" = any).
    get(ORDER, "/dispatch/wsVehicleRoute/{enterpriseId}/pageVehicleRoute", empty = { Empty.PAGE }) { call ->
        if (!call.ownEnterprise()) return@get call.fail("无权访问该企业")
        val routes = call.store.rows("routes").filter { route ->
            route.str("enterpriseId") == call.enterpriseId() &&
                call.param("type").let { it.isNullOrEmpty() || it == route.str("type") } &&
                listOf("siteName", "routeNo").all { key -> route.str(key).contains(call.param(key).orEmpty()) }
        }
        call.okPage(routes.sortedByDescending { it.int("id") }.map { it.deepCopy().apply { remove("routeList") } })
    }

    // RouteContentModel; appRouteList is the stored routeList ([[lng,lat],…]) as an array.
    post(ORDER, "/dispatch/wsVehicleRoute/{enterpriseId}/detailVehicleRoute") { call ->
        val route = call.findRoute() ?: return@post call.fail("路线不存在")
        call.ok(route + json("appRouteList" to JsonParser.parseString(route.str("routeList"))))
    }

    // deletes the route; later lists and details no longer have it.
    post(ORDER, "/dispatch/wsVehicleRoute/{enterpriseId}/delVehicleRoute") { call ->
        val route = call.findRoute() ?: return@post call.fail("路线不存在")
        call.store.remove("routes", route)
        call.ok(route.str("id"))
    }

    // JSON CreateRouteBody; the route takes its number, site name, creator and time here.
    post(ORDER, "/dispatch/wsVehicleRoute/{enterpriseId}/saveVehicleRoute") { call ->
        if (!call.ownEnterprise()) return@post call.fail("无权访问该企业")
        val site = call.sitesOfEnterprise().firstOrNull { it.str("id") == call.param("siteId") }
            ?: return@post call.fail("工地不存在")
        val points = runCatching { JsonParser.parseString(call.param("routeList")).asJsonArray }.getOrNull()
        when {
            call.param("routeName").isNullOrEmpty() -> return@post call.fail("请填写线路名称")
            points == null || points.isEmpty -> return@post call.fail("线路没有轨迹点")
        }
        val row = call.json.pick("siteId", "type", "routeName", "routeList", "mileage", "remark", "timeConsum", "departureName")
        row.addProperty("id", (call.store.rows("routes").maxOfOrNull { it.int("id") } ?: 0) + 1)
        val now = LocalDateTime.now().format(TIME)
        val route = call.store.insert("routes", row + json("routeNo" to "XL%05d".format(row.int("id")),
            "siteName" to site.str("name"), "enterpriseId" to call.enterpriseId().toInt(),
            "nickName" to call.user!!.str("nickname"), "createTime" to now, "updateTime" to now))
        call.ok(route.str("id"))
    }

    // VehicleRouteModel{data: {records: [{id, siteId, vehicleIds, beginTime, endTime}], …}}, newest first.
    post(APP, "/lineVehicle/page", empty = { Empty.RECORDS }) { call ->
        val rows = call.store.rows("lineVehicles").filter { it.str("enterpriseId") == call.enterpriseId() }
        call.okPage(rows.sortedByDescending { it.int("id") }.map { it.pick("id", "siteId", "vehicleIds", "beginTime", "endTime") })
    }

    // form siteId, vehicleIds (comma list), beginTime, endTime ("yyyy-MM-dd HH:mm:ss"); CommonModel.
    post(APP, "/lineVehicle/save") { call ->
        val vehicleIds = call.param("vehicleIds").orEmpty().split(',').filter { it.isNotEmpty() }
        val own = call.ownRows("companyVehicles").map { it.str("id") }
        val begin = runCatching { LocalDateTime.parse(call.param("beginTime"), TIME) }.getOrNull()
        val end = runCatching { LocalDateTime.parse(call.param("endTime"), TIME) }.getOrNull()
        when {
            call.sitesOfEnterprise().none { it.str("id") == call.param("siteId") } -> call.fail("请选择要到达的工地")
            vehicleIds.isEmpty() || !own.containsAll(vehicleIds) -> call.fail("请选择要指派的车辆")
            begin == null || end == null -> call.fail("时间格式不正确")
            begin.isBefore(LocalDateTime.now().withSecond(0).withNano(0)) -> call.fail("任务开始时间应不小于当前时间")
            !begin.isBefore(end) -> call.fail("任务开始时间应小于结束时间")
            else -> {
                call.store.insert("lineVehicles", json("siteId" to call.param("siteId")!!.toInt(),
                    "vehicleIds" to vehicleIds.joinToString(","), "beginTime" to call.param("beginTime"),
                    "endTime" to call.param("endTime"), "enterpriseId" to call.enterpriseId().toInt()))
                call.ok(null)
            }
        }
    }

    // VehiclePopListModel{data: [{name: plate number, value: vehicle id, tag: 0}]}.
    post(APP, "/vehicle/combo", empty = { Empty.DATA_LIST }) { call ->
        call.ok(call.ownRows("companyVehicles").map { json("name" to it.str("plateNo"), "value" to it.str("id"), "tag" to 0) })
    }
}
