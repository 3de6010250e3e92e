// Server stand-in for the app's back ends (app., order., video., advice.service.example): JSON helpers over Gson.
package com.jaltelio.stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** Any value as JSON: JsonElements as they are, everything else through Gson. */
fun Any?.toJson(): JsonElement = when (this) {
    null -> JsonNull.INSTANCE
    is JsonElement -> this
    else -> gson.toJsonTree(this)
}

/** An object from name/value pairs, e.g. `json("id" to 1, "name" to "x")`. */
fun json(vararg fields: Pair<String, Any?>): JsonObject =
    JsonObject().apply { fields.forEach { (k, v) -> add(k, v.toJson()) } }

/** A field as text; "" when absent or null. */
fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

/** A field as a number; 0 when absent, null or not a number. */
fun JsonObject.int(key: String): Int = str(key).toIntOrNull() ?: 0

/** A copy of the named fields of this object (absent ones as ""), for shaping a model's data from a record. */
fun JsonObject.pick(vararg keys: String): JsonObject =
    JsonObject().also { out -> keys.forEach { out.add(it, get(it)?.deepCopy() ?: "".toJson()) } }

/** This object with the fields of [other] added (other's win). */
operator fun JsonObject.plus(other: JsonObject): JsonObject =
    deepCopy().also { out -> other.entrySet().forEach { (k, v) -> out.add(k, v.deepCopy()) } }
