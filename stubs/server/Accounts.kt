// Server stand-in for the app's back ends (app., order., video., advice.service.example): login, the
// enterprise's status and the staff account.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER

fun Routes.accountRoutes() {
    // form loginName, password, loginType=1 -> LoginModel{code, msg, success, data: LoginData}.
    post(APP, "/login", open = true) { call ->
        val user = call.store.find("users", "loginName", call.param("loginName").orEmpty())
        when {
            call.param("loginType") != "1" -> call.fail("不支持的登录方式")
            user == null || user.str("password") != call.param("password") -> call.fail("账号或密码错误")
            else -> {
                val enterprise = call.store.enterpriseOf(user)
                val data = user.pick("alias", "loginName", "nickname", "isSaler", "enterpriseId") +
                    enterprise.pick("code", "districtFullSpell", "enable", "enterpriseType", "lat", "lng", "zzCenterLat", "zzCenterLng") +
                    json("businessNo" to enterprise.get("businessNo"), "siteBusinessNo" to user.get("siteBusinessNo"),
                        "token" to call.store.openSession(user))
                call.ok(data)
            }
        }
    }

    // the logged-in enterprise's status (StatusData). Called at every start, with an empty token too.
    post(APP, "/user/userStatus", open = true) { call ->
        val user = call.user ?: return@post call.denied()
        call.ok(status(user, call.store.enterpriseOf(user)))
    }

    // the token's staff account (InfoModel), read by LoginActivity right after login.
    get(ORDER, "/authority/staff/current") { call ->
        val user = call.user!!
        call.ok(user.pick("operId", "nickname", "loginName", "phone", "siteId", "siteName", "enterpriseId", "buildUnit", "siteAddress") +
            json("enterpriseName" to call.store.enterpriseOf(user).str("name")))
    }
}

private fun status(user: JsonObject, enterprise: JsonObject): JsonObject =
    enterprise.pick("code", "districtFullSpell", "enable", "enterpriseType", "isRecord", "lat", "lng", "zzCenterLat", "zzCenterLng") +
        user.pick("nickname")
