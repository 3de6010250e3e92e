// Server stand-in for the app's back ends (app., order., video., advice.service.example): a small
// multipart/form-data reader for /upload.
package com.jaltelio.stubs.server

/**
 * Splits a multipart body on the content type's boundary into Parts, taking name and filename from
 * quoted Content-Disposition values and the type from Content-Type; it stops at the closing
 * delimiter and skips sections without a name.
 */
object Multipart {
    class Part(val name: String, val filename: String?, val type: String, val bytes: ByteArray)

    private val CRLF = "\r\n".toByteArray()
    private val HEADER_END = "\r\n\r\n".toByteArray()

    /** The parts of [body]; none unless [contentType] is multipart with a boundary. */
    fun parse(body: ByteArray, contentType: String): List<Part> {
        if (!contentType.startsWith("multipart/")) return emptyList()
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        if (boundary.isEmpty()) return emptyList()
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val from = start + delimiter.size
            val next = indexOf(body, delimiter, from)
            if (next < 0 || body.startsWith("--".toByteArray(), from)) break
            // The part sits between the CRLF after this delimiter and the CRLF before the next one.
            part(body.copyOfRange(from + CRLF.size, next - CRLF.size))?.let { parts += it }
            start = next
        }
        return parts
    }

    private fun part(raw: ByteArray): Part? {
        val split = indexOf(raw, HEADER_END, 0).takeIf { it >= 0 } ?: return null
        val headers = String(raw, 0, split, Charsets.UTF_8).split("\r\n").associate {
            it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim()
        }
        val disposition = headers["content-disposition"] ?: return null
        return Part(
            name = attribute(disposition, "name") ?: return null,
            filename = attribute(disposition, "filename"),
            type = headers["content-type"] ?: "application/octet-stream",
            bytes = raw.copyOfRange(split + HEADER_END.size, raw.size),
        )
    }

    private fun attribute(header: String, key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""").find(header)?.groupValues?.get(1)

    private fun ByteArray.startsWith(prefix: ByteArray, at: Int) =
        at + prefix.size <= size && prefix.indices.all { this[at + it] == prefix[it] }

    private fun indexOf(data: ByteArray, target: ByteArray, from: Int): Int =
        (from..data.size - target.size).firstOrNull { data.startsWith(target, it) } ?: -1
}
