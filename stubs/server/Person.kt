// Server stand-in for the app's back ends (app., order., video., advice.service.example): the person centre,
// changing the password and sending feedback.
package com.jaltelio.stubs.server

import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun Routes.personRoutes() {
    // form oldPwd, newPwd -> CommonModel{success, msg}; the old password must match the stored one.
    post(APP, "/editPwd") { call ->
        val user = call.user!!
        val newPwd = call.param("newPwd").orEmpty()
        when {
            call.param("oldPwd") != user.str("password") -> call.fail("原密码错误")
            newPwd.isEmpty() -> call.fail("新密码不能为空")
            else -> {
                user.addProperty("password", newPwd)
                call.ok(null)
            }
        }
    }

    // form content, imgUrl (comma-joined upload URLs, absent without pictures), project, type
    // -> StandardModel{code, message, data}; the feedback is kept with its sender.
    post(ORDER, "/notify/enterpriseFeedback/save") { call ->
        val content = call.param("content").orEmpty()
        if (content.isBlank()) return@post call.fail("反馈内容不能为空")
        val user = call.user!!
        val row = call.store.insert("feedback", json(
            "content" to content, "imgUrl" to call.param("imgUrl").orEmpty(),
            "project" to call.param("project").orEmpty(), "type" to call.param("type").orEmpty(),
            "operId" to user.int("operId"), "enterpriseId" to user.int("enterpriseId"),
            "createTime" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
        ))
        call.ok(row.int("id"))
    }
}
