// Server stand-in for the app's back ends (app., order., video., advice.service.example): the in-memory store,
// loaded from seed*.json and files/ at each start; writes change it until the server stops.
package com.jaltelio.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URLConnection
import java.util.UUID

/** A file the server serves at /files/<name>: seeded from files/ or uploaded. */
class StoredFile(val type: String, val bytes: ByteArray)

/**
 * Every top-level array of the seed is a table of records (JSON objects); a top-level object is a single
 * record (e.g. androidVersion). Tables a later seed adds need no code here. Callers hold the store's lock
 * (the server runs each handler inside synchronized(store)).
 */
class Store(seed: JsonObject) {
    internal val root: JsonObject = seed.deepCopy()
    val files = HashMap<String, StoredFile>()
    private val sessions = HashMap<String, Int>() // token -> users.operId

    fun table(name: String): JsonArray = root.getAsJsonArray(name) ?: JsonArray().also { root.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    fun find(name: String, key: String, value: Any): JsonObject? = rows(name).firstOrNull { it.str(key) == value.toString() }

    fun record(name: String): JsonObject = root.getAsJsonObject(name) ?: JsonObject().also { root.add(name, it) }

    /** Adds [row] to the table, giving it the next number under [idKey] if it has none. */
    fun insert(name: String, row: JsonObject, idKey: String = "id"): JsonObject {
        if (!row.has(idKey)) row.addProperty(idKey, (rows(name).maxOfOrNull { it.int(idKey) } ?: 0) + 1)
        table(name).add(row)
        return row
    }

    fun remove(name: String, row: JsonObject): Boolean = table(name).remove(row)

    /** Starts a session for the user and returns its token; tokens live until the server stops. */
    fun openSession(user: JsonObject): String =
        UUID.randomUUID().toString().replace("-", "").also { sessions[it] = user.int("operId") }

    fun userOf(token: String): JsonObject? = sessions[token]?.let { find("users", "operId", it) }

    fun enterpriseOf(user: JsonObject): JsonObject = find("enterprises", "id", user.int("enterpriseId")) ?: JsonObject()

    companion object {
        /**
         * Reads [dir]/seed.json, then each feature's seed-*.json (their tables join seed.json's), and every
         * file in [dir]/files.
         */
        fun load(dir: File): Store {
            val store = Store(JsonParser.parseString(File(dir, "seed.json").readText()).asJsonObject)
            dir.listFiles { f -> f.name.startsWith("seed-") && f.name.endsWith(".json") }?.sorted()?.forEach { file ->
                for ((name, value) in JsonParser.parseString(file.readText()).asJsonObject.entrySet()) {
                    if (value.isJsonArray) store.table(name).addAll(value.asJsonArray) else store.root.add(name, value)
                }
            }
            File(dir, "files").listFiles()?.filter { it.isFile }?.forEach {
                store.files[it.name] = StoredFile(typeOf(it.name), it.readBytes())
            }
            return store
        }

        fun typeOf(name: String): String = when {
            name.endsWith(".apk") -> "application/vnd.android.package-archive"
            else -> URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        }
    }
}
