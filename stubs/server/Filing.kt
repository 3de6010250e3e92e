// Server stand-in for the app's back ends (app., order., video., advice.service.example): the enterprise's
// filing (备案) and its audit state.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltelio.stubs.server.Envelope.APP

/** The filed fields as CompanyInfoModel reads them; the three certificates are sent as files.file1–3. */
private val filed = listOf("registeredAddress", "setUpDate", "registeredCapital", "provinceName", "provinceCode", "cityName",
    "cityCode", "countryName", "countryCode", "businessScope", "creditCode", "legalName", "contactPhone", "licenseValidity")
private val certificates = listOf("businessLicenseValidity", "buildingCredential", "safetyProductionCredential")

/** Fields the app reads as empty when they are "0". */
private val zeroWhenEmpty = listOf("registeredAddress", "creditCode", "licenseValidity")

/** The filing of an enterprise that never filed: checkState -1, empty fields, no pictures ("http://"). */
private fun blankFiling(enterpriseId: Int): JsonObject =
    json("enterpriseId" to enterpriseId, "checkState" to -1, "rejectedReason" to null, "businessScope" to 0) +
        json(*(filed - "businessScope").map { it to (if (it in zeroWhenEmpty) "0" else "") }.toTypedArray()) +
        json(*certificates.map { it to "http://" }.toTypedArray())

fun Routes.filingRoutes() {
    // the token's enterprise with its filing (CompanyInfoModel).
    post(APP, "/enterprise/ownDetail") { call ->
        val enterprise = call.store.enterpriseOf(call.user!!)
        val filing = call.store.find("enterpriseFilings", "enterpriseId", enterprise.int("id")) ?: blankFiling(enterprise.int("id"))
        call.ok(enterprise.pick("id", "name") + filing.pick("checkState", "rejectedReason", *filed.toTypedArray(), *certificates.toTypedArray()))
    }

    // files the form for audit (checkState 0); a pending or approved filing is not filed again.
    post(APP, "/enterprise/saveForAudit") { call ->
        val enterpriseId = call.user!!.int("enterpriseId")
        val filing = call.store.find("enterpriseFilings", "enterpriseId", enterpriseId)
        val files = runCatching { JsonParser.parseString(call.param("files")).asJsonObject }.getOrNull() ?: JsonObject()
        when {
            call.param("id") != enterpriseId.toString() -> call.fail("企业信息有误")
            filing != null && filing.int("checkState") in 0..1 -> call.fail("备案已提交，请勿重复提交")
            (filed - "licenseValidity").any { call.param(it).isNullOrBlank() } -> call.fail("请填写完整备案信息")
            else -> {
                val row = filing ?: call.store.insert("enterpriseFilings", blankFiling(enterpriseId))
                filed.forEach { key -> call.param(key)?.let { row.addProperty(key, it) } }
                certificates.forEachIndexed { i, key -> files.str("file${i + 1}").takeIf { it.isNotEmpty() }?.let { row.addProperty(key, it) } }
                row.addProperty("businessScope", call.intParam("businessScope", 0))
                row.addProperty("checkState", 0)
                row.add("rejectedReason", null)
                call.ok(null)
            }
        }
    }
}
