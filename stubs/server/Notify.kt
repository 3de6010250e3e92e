// Server stand-in for the app's back ends (app., order., video., advice.service.example): the enterprise's
// messages and announcements on the order host, with their read states and unread counts.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.ORDER

fun Routes.notifyRoutes() {
    // MessageModel{data: {list}}, newest first, paged by page/limit.
    get(ORDER, "/notify/message/page", empty = { json("data" to json("list" to emptyList<Any>())) }) { call ->
        call.ok(json("list" to call.page(call.messages().sortedByDescending { it.str("date") })))
    }

    post(ORDER, "/notify/message/updateStatus") { call ->
        val message = call.messages().firstOrNull { it.str("id") == call.param("id") } ?: return@post call.fail("消息不存在")
        message.addProperty("readState", 1)
        call.ok(null)
    }

    post(ORDER, "/notify/message/updateAllStatus") { call ->
        call.messages().forEach { it.addProperty("readState", 1) }
        call.ok(null)
    }

    // NoticeModel{data: {list, total, unreadCount}}; checkNum 0 is unread.
    get(ORDER, "/notify/notice/page", empty = { json("data" to json("list" to emptyList<Any>(), "total" to 0, "unreadCount" to 0)) }) { call ->
        val notices = call.notices().sortedByDescending { it.str("publishTime") }
        call.ok(json("list" to call.page(notices), "total" to notices.size, "unreadCount" to notices.count { it.int("checkNum") == 0 }))
    }

    // MessageCountModel: the counts the main screen shows on its message tab and the home notice tile.
    get(ORDER, "/notify/notice/getMsgUnreadCount") { call ->
        call.ok(json("unReadMessageCount" to call.messages().count { it.int("readState") == 0 },
            "unReadNoticeCount" to call.notices().count { it.int("checkNum") == 0 }))
    }
}

private fun Call.messages(): List<JsonObject> = store.rows("messages").filter { it.int("enterpriseId") == user!!.int("enterpriseId") }

private fun Call.notices(): List<JsonObject> = store.rows("notices").filter { it.int("enterpriseId") == user!!.int("enterpriseId") }

/** One page of [rows] by the order host's page (1-based) and limit. */
private fun Call.page(rows: List<JsonObject>): List<JsonObject> {
    val limit = intParam("limit", 10).coerceAtLeast(1)
    return rows.drop((intParam("page", 1).coerceAtLeast(1) - 1) * limit).take(limit)
}
