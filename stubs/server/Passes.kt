// Server stand-in for the app's back ends (app., order., video., advice.service.example): gate passes, the
// online vehicles and the dust-controlled sites a pass application names.
package com.jaltelio.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltelio.stubs.server.Envelope.APP
import java.text.SimpleDateFormat
import java.util.Date

/** Pass types 1–4 as the applying screen names its buttons. */
private val passTypes = mapOf("1" to "常态化通行证", "2" to "黄牌通行证", "3" to "橙牌通行证", "4" to "红牌通行证")

fun Routes.passRoutes() {
    // the enterprise's applications, newest first, one page (PassListModel).
    post(APP, "/gatePass/page", empty = { Empty.RECORDS }) { call ->
        val passes = call.store.rows("gatePasses").filter { it.int("enterpriseId") == call.user!!.int("enterpriseId") }
        call.okPage(passes.sortedByDescending { it.int("id") }
            .map { it.pick("id", "applyState", "submitTime") + json("type" to passTypes[it.str("type")]) })
    }

    // one application with its vehicles and site contracts (PassDetailModel).
    post(APP, "/gatePass/detail") { call ->
        val pass = call.store.find("gatePasses", "id", call.param("id").orEmpty())
            ?.takeIf { it.int("enterpriseId") == call.user!!.int("enterpriseId") }
            ?: return@post call.fail("通行证申请不存在")
        val vehicles = pass.getAsJsonArray("vehicleIds").mapNotNull { call.store.find("passVehicles", "id", it.asInt) }
        val contracts = pass.getAsJsonArray("contracts").map { it.asJsonObject }.map { contract ->
            val site = call.store.find("controlDustSites", "id", contract.str("controlDustSiteId"))
            json("textNo" to contract.get("textNo"), "prjName" to (site?.str("prjName") ?: contract.str("controlDustSiteName")),
                "picture" to contract.get("img"))
        }
        call.ok(pass.pick("id", "applyState", "isPass", "approveNum", "rejectedReason", "submitTime", "contacts", "contactPhone",
            "runningRoute") + json("type" to passTypes[pass.str("type")], "vehicleList" to vehicles.map { it.pick("plateNo") },
            "contractList" to contracts))
    }

    // the enterprise's vehicles that are online, to choose for an application (OnlineVehicleModel).
    post(APP, "/gatePass/onLineVehicle", empty = { Empty.DATA_LIST }) { call ->
        call.ok(call.store.rows("passVehicles")
            .filter { it.int("enterpriseId") == call.user!!.int("enterpriseId") && it.int("online") == 1 }
            .map { it.pick("id", "plateNo") + json("tag" to 0) })
    }

    // dust-controlled sites whose name holds `name` ("" = all) (SiteControlModel).
    post(APP, "/thirdSiteControlDust/list", empty = { Empty.DATA_LIST }) { call ->
        val name = call.param("name").orEmpty()
        call.ok(call.store.rows("controlDustSites").filter { it.str("prjName").contains(name) }
            .map { it.pick("id", "prjName") + json("tag" to 0) })
    }

    // stores a new application, pending; vehicleIds "3,7", contracts a JSON array of ContractEvent.
    post(APP, "/gatePass/save") { call ->
        val user = call.user!!
        val type = call.param("type").orEmpty()
        val vehicleIds = call.param("vehicleIds").orEmpty().split(",").filter { it.isNotBlank() }
        val contracts = runCatching { JsonParser.parseString(call.param("contracts")).asJsonArray }.getOrNull() ?: JsonArray()
        when {
            type !in passTypes -> call.fail("请选择通行证类别")
            listOf("contacts", "contactPhone", "runningRoute").any { call.param(it).isNullOrBlank() } -> call.fail("请填写完整申请信息")
            vehicleIds.isEmpty() || vehicleIds.any { id ->
                call.store.find("passVehicles", "id", id)?.int("enterpriseId") != user.int("enterpriseId")
            } -> call.fail("请选择本企业的车辆")
            contracts.size() == 0 || contracts.any { call.store.find("controlDustSites", "id", (it as JsonObject).str("controlDustSiteId")) == null } ->
                call.fail("请添加工地合同")
            else -> {
                call.store.insert("gatePasses", json(
                    "enterpriseId" to user.int("enterpriseId"), "type" to type, "contacts" to call.param("contacts"),
                    "contactPhone" to call.param("contactPhone"), "runningRoute" to call.param("runningRoute"),
                    "vehicleIds" to vehicleIds.map { it.toInt() }, "contracts" to contracts, "applyState" to 0, "isPass" to "0",
                    "approveNum" to null, "rejectedReason" to null,
                    "submitTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))
                call.ok(null)
            }
        }
    }
}
