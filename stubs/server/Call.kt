// Server stand-in for the app's back ends (app., order., video., advice.service.example): one request as a
// handler sees it (parameters, token, uploaded parts) and the replies it can give.
package com.jaltelio.stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

class Call(exchange: HttpExchange, val route: Route, private val pathParams: Map<String, String>, val store: Store) {
    private val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
    private val body: ByteArray = exchange.requestBody.readBytes()
    private val query = parseForm(exchange.requestURI.rawQuery)
    private val form = if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(String(body, Charsets.UTF_8)) else emptyMap()

    /** A JSON request body (@Body data classes); empty otherwise. */
    val json: JsonObject by lazy {
        if (contentType.startsWith("application/json")) JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject else JsonObject()
    }

    /** The parts of a multipart/form-data body. */
    val parts: List<Multipart.Part> by lazy { Multipart.parse(body, contentType) }

    /** The `token` header the app sends on every call ("" before login). */
    val token: String = exchange.requestHeaders.getFirst("token") ?: ""

    /** The user of a live token, or null. */
    val user: JsonObject? get() = store.userOf(token)

    /** A parameter from the path, the form, the query or a JSON body, in that order. */
    fun param(name: String): String? =
        pathParams[name] ?: form[name] ?: query[name] ?: json.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun intParam(name: String, default: Int): Int = param(name)?.toIntOrNull() ?: default

    // Replies, in the route's envelope.

    fun ok(data: Any?): Reply = Reply.json(route.envelope.reply(route.envelope.okCode, "操作成功", json("data" to data)))

    /** Order host: the rows under a top-level `list`. */
    fun okList(items: List<JsonElement>): Reply =
        Reply.json(route.envelope.reply(route.envelope.okCode, "操作成功", json("list" to items)))

    /**
     * One page of [items]. App host: form pageNumber (1-based) and pageSize, data {records, total, size,
     * current, pages}. Order host: page and limit, {list, page, limit, size, total} at the top level.
     */
    fun okPage(items: List<JsonElement>): Reply {
        val app = route.envelope == Envelope.APP
        val number = intParam(if (app) "pageNumber" else "page", 1).coerceAtLeast(1)
        val size = intParam(if (app) "pageSize" else "limit", 20).coerceAtLeast(1)
        val rows = items.drop((number - 1) * size).take(size)
        if (app) {
            val pages = (items.size + size - 1) / size
            return ok(json("records" to rows, "total" to items.size, "size" to size, "current" to number, "pages" to pages))
        }
        val payload = json("list" to rows, "page" to number, "limit" to size, "size" to rows.size, "total" to items.size)
        return Reply.json(route.envelope.reply(route.envelope.okCode, "操作成功", payload))
    }

    fun fail(message: String, code: Int = Envelope.FAILED): Reply =
        Reply.json(route.envelope.reply(code, message, route.empty()))

    /** The reply to a call without a live token. */
    fun denied(): Reply = fail("登录已失效，请重新登录", Envelope.DENIED)

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
