// Server stand-in for the app's back ends (app., order., video., advice.service.example): uploads and the
// files served back by URL. Files need no token: Glide, AppUpdater and WebViews send none.
package com.jaltelio.stubs.server

import com.jaltelio.stubs.server.Envelope.APP
import java.net.URLEncoder

fun Routes.fileRoutes() {
    // multipart parts named `files`; each is kept and its URL answered, in part order.
    post(APP, "/upload", empty = { Empty.DATA_LIST }) { call ->
        val uploads = call.parts.filter { it.name == "files" }
        if (uploads.isEmpty()) return@post call.fail("没有上传文件")
        val urls = uploads.map { part ->
            val safe = (part.filename ?: "file").substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
            val name = "upload-${call.store.files.size + 1}-$safe"
            val type = Store.typeOf(safe).takeUnless { it == "application/octet-stream" } ?: part.type
            call.store.files[name] = StoredFile(type, part.bytes)
            StubServer.FILES_URL + URLEncoder.encode(name, "UTF-8")
        }
        call.ok(urls)
    }

    // Stored files (seed images, the APK, uploads) on any of the four names.
    get(APP, "/files/{name}", open = true) { call ->
        call.store.files[call.param("name")]?.let { Reply.file(it) }
            ?: Reply.json(json("code" to 404, "msg" to "no such file", "success" to false), 404)
    }
}
