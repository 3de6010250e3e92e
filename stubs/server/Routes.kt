// Server stand-in for the app's back ends (app., order., video., advice.service.example): the route table,
// the two reply envelopes and the reply type.
package com.jaltelio.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The envelope families. App and advice hosts: {code, msg, success, data}, success code 9200.
 * Order host: {code, message, data | list, page, limit, size, total}, success code 1.
 */
enum class Envelope(val okCode: Int, private val textKey: String) {
    APP(9200, "msg"),
    ORDER(1, "message");

    /** [payload] holds the fields after code and message: data, or list and its paging. */
    fun reply(code: Int, message: String, payload: JsonObject): JsonObject = JsonObject().also { out ->
        out.addProperty("code", code)
        out.addProperty(textKey, message)
        if (this == APP) out.addProperty("success", code == okCode)
        payload.entrySet().forEach { (k, v) -> out.add(k, v) }
    }

    companion object {
        const val DENIED = 401
        const val FAILED = 500
    }
}

/** Payloads of a failed reply, so that screens reading data without checking success still find its shape. */
object Empty {
    val DATA get() = json("data" to JsonObject())
    val DATA_LIST get() = json("data" to JsonArray())
    val RECORDS get() = json("data" to json("records" to JsonArray(), "total" to 0))
    val LIST get() = json("list" to JsonArray())
    val PAGE get() = json("list" to JsonArray(), "page" to 1, "limit" to 0, "size" to 0, "total" to 0)
}

/** What a handler answers: JSON (always HTTP 200 for endpoints) or a stored file. */
class Reply(val status: Int, val type: String, val body: ByteArray) {
    companion object {
        fun json(body: JsonElement, status: Int = 200) =
            Reply(status, "application/json; charset=UTF-8", gson.toJson(body).toByteArray())

        fun file(file: StoredFile) = Reply(200, file.type, file.bytes)
    }
}

/**
 * One endpoint. [pattern] is a path whose `{name}` segments match any one segment (read back with
 * Call.param). [open] endpoints answer without a live token; [empty] is the payload of a failed reply.
 */
class Route(
    val method: String,
    pattern: String,
    val envelope: Envelope,
    val open: Boolean,
    val empty: () -> JsonObject,
    val handler: (Call) -> Reply,
) {
    private val segments = pattern.trim('/').split('/')

    fun match(method: String, path: String): Map<String, String>? {
        val parts = path.trim('/').split('/')
        if (method != this.method || parts.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((want, got) in segments.zip(parts)) {
            if (want.startsWith("{") && want.endsWith("}")) params[want.substring(1, want.length - 1)] = got
            else if (want != got) return null
        }
        return params
    }
}

/** The route table: each feature file adds its endpoints with an extension (Routes.accountRoutes() …). */
class Routes {
    private val routes = mutableListOf<Route>()

    fun get(envelope: Envelope, pattern: String, open: Boolean = false, empty: () -> JsonObject = { Empty.DATA }, handler: (Call) -> Reply) {
        routes += Route("GET", pattern, envelope, open, empty, handler)
    }

    fun post(envelope: Envelope, pattern: String, open: Boolean = false, empty: () -> JsonObject = { Empty.DATA }, handler: (Call) -> Reply) {
        routes += Route("POST", pattern, envelope, open, empty, handler)
    }

    fun find(method: String, path: String): Pair<Route, Map<String, String>>? =
        routes.firstNotNullOfOrNull { route -> route.match(method, path)?.let { route to it } }
}
