// Server stand-in for the app's back ends (app., order., video., advice.service.example): the enterprise's
// vehicles, mortar tanks and construction sites.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP

fun Routes.assetRoutes() {
    // one page of the enterprise's vehicles; passType 0 = all, -1 = none, 1-4 = holds that pass;
    // type and status when sent; plateNo is a search.
    post(APP, "/vehicle/page", empty = { Empty.RECORDS }) { call ->
        val passType = call.param("passType") ?: "0"
        val rows = call.ownRows("companyVehicles").filter { vehicle ->
            val passes = PASS_DATES.filterValues { vehicle.str(it).isNotEmpty() }.keys
            (passType == "0" || (passType == "-1" && passes.isEmpty()) || passType in passes) &&
                listOf("type", "status").all { key -> call.param(key)?.let { it == vehicle.str(key) } ?: true } &&
                vehicle.str("plateNo").contains(call.param("plateNo").orEmpty(), ignoreCase = true)
        }
        call.okPage(rows.map { it.pick("id", "plateNo", "status") })
    }

    // VehicleDetailModel; type and online state as their labels.
    post(APP, "/vehicle/findInfoByVehicleId") { call ->
        val vehicle = call.own("companyVehicles", "id", call.param("vehicleId")) ?: return@post call.fail("车辆不存在")
        call.ok(vehicle.pick("plateNo", "plateColor", "emissionStandard", "netTime", "serviceDeadline", *PASS_DATES.values.toTypedArray()) +
            json("type" to vehicle.str("typeName"), "onLine" to ONLINE[vehicle.str("status")]))
    }

    // the sites a tank can move to, after the idle entry (siteId -1).
    post(APP, "/mortarpot/sitelist", empty = { Empty.DATA_LIST }) { call ->
        val sites = listOf(json("siteId" to IDLE, "siteName" to IDLE_NAME)) +
            call.ownRows("constructionSites").map { json("siteId" to it.int("id"), "siteName" to it.str("name")) }
        call.ok(sites.map { it + json("tag" to 0, "flag" to 0) })
    }

    // one page of the enterprise's tanks, of one site when siteId is sent; mortarNo is a search.
    post(APP, "/mortarpot/list", empty = { Empty.RECORDS }) { call ->
        val rows = call.ownRows("mortarPots").filter { pot ->
            (call.param("siteId")?.let { it == pot.str("siteId") } ?: true) &&
                pot.str("mortarNo").contains(call.param("mortarNo").orEmpty(), ignoreCase = true)
        }
        call.okPage(rows.map { it.pick("mortarPotId", "mortarNo", "siteId", "remainCapacity") + json("siteName" to call.siteName(it), "tag" to 0) })
    }

    // moves the tanks (mortarPotIds) from their sites (nowSiteIds, same order) to newSiteId (-1 = idle).
    post(APP, "/mortarpot/inoutsite") { call ->
        val ids = call.param("mortarPotIds").orEmpty().split(',').filter { it.isNotBlank() }
        val nowSites = call.param("nowSiteIds").orEmpty().split(',')
        val newSite = call.param("newSiteId")?.toIntOrNull()
        val pots = ids.map { call.own("mortarPots", "mortarPotId", it) }
        when {
            ids.isEmpty() || ids.size != nowSites.size -> call.fail("请勾选要进出工地的砂浆罐")
            newSite == null || (newSite != IDLE && call.own("constructionSites", "id", newSite) == null) -> call.fail("工地不存在")
            pots.any { it == null } -> call.fail("砂浆罐不存在")
            pots.zip(nowSites).any { (pot, site) -> pot!!.str("siteId") != site } -> call.fail("砂浆罐所在工地已变化，请刷新后重试")
            else -> {
                pots.forEach { it!!.addProperty("siteId", newSite) }
                call.ok(null)
            }
        }
    }

    // MortarDetailModel; state 1 online, 2 offline, 3 in arrears; the week's out/in series only while the
    // tank is on a site. (A tank's remote setting is Monitor.kt's: it takes these tanks too.)
    post(APP, "/mortarpot/detail", empty = { json("data" to json("usageAmount" to emptyList<Any>(), "chargeAmount" to emptyList<Any>())) }) { call ->
        val pot = call.own("mortarPots", "mortarPotId", call.param("mortarPotId")) ?: return@post call.fail("砂浆罐不存在")
        val onSite = pot.int("siteId") != IDLE
        val state = when { pot.str("serviceStatus") == "欠费" -> 3; pot.int("onLineFlag") == 1 -> 1; else -> 2 }
        call.ok(pot.pick("mortarNo", "address", "maxCapacity", "remainCapacity", "netTime", "serviceEndDate", "siteId",
            "deviceNo", "latitude", "longitude") + json("state" to state, "siteName" to call.siteName(pot),
            "usageAmount" to if (onSite) pot.get("usageAmount") else emptyList<Any>(),
            "chargeAmount" to if (onSite) pot.get("chargeAmount") else emptyList<Any>()))
    }

    // one page of the enterprise's sites; siteName is a search. Success is read as code 9200.
    post(APP, "/site/page", empty = { Empty.RECORDS }) { call ->
        val rows = call.ownRows("constructionSites").filter { it.str("name").contains(call.param("siteName").orEmpty()) }
        call.okPage(rows.map { it.pick("address", "buildingUnit", "name") + json("id" to it.str("id")) })
    }

    // SiteDetailData with the tanks on the site and its routes (the routes that route management keeps).
    post(APP, "/site/detail") { call ->
        val site = call.own("constructionSites", "id", call.param("id")) ?: return@post call.fail("工地不存在")
        val pots = call.ownRows("mortarPots").filter { it.str("siteId") == site.str("id") }
        val routes = call.ownRows("routes").filter { it.str("siteId") == site.str("id") }
        call.ok(site.pick("name", "address", "buildingUnit", "contacts", "contactPhone", "baiDuX", "baiDuY") + json(
            "id" to site.str("id"),
            "mortarPotVos" to pots.map { json("id" to it.int("mortarPotId"), "platformNo" to it.str("mortarNo"), "selfNo" to it.get("selfNo"), "deviceNo" to it.str("deviceNo")) },
            "routeVos" to routes.map { it.pick("mileage", "routeName", "routeNo") }))
    }
}

private const val IDLE = -1
private const val IDLE_NAME = "闲置中"

/** passType code -> the vehicle's end date of that pass (DataServer.getVehPassType). */
private val PASS_DATES = linkedMapOf("1" to "normalEndDate", "2" to "orangeEndDate", "3" to "yellowEndDate", "4" to "redEndDate")

private val ONLINE = mapOf("1" to "在线", "0" to "离线", "2" to "欠费")

/** The rows of [table] that belong to the caller's enterprise. */
internal fun Call.ownRows(table: String): List<JsonObject> =
    store.rows(table).filter { it.int("enterpriseId") == user!!.int("enterpriseId") }

private fun Call.own(table: String, key: String, value: Any?): JsonObject? =
    ownRows(table).firstOrNull { value != null && it.str(key) == value.toString() }

private fun Call.siteName(pot: JsonObject): String =
    if (pot.int("siteId") == IDLE) IDLE_NAME else own("constructionSites", "id", pot.int("siteId"))?.str("name").orEmpty()
