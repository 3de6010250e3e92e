/*
 * Downloads a URL asynchronously with one shared OkHttp client and streams the body into a
 * timestamp-named file in a fixed folder at the external storage root. Progress, success and
 * failure go to an optional listener. OkHttp calls these listener methods from its callback
 * thread, so any UI work in them must switch threads. Once the file is written, a media-scanner
 * broadcast is sent so the new file can show up in media apps.
 */
package com.jaltelio.common_library.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Each download keeps its streams in its own callback, so downloads may run at once.
 */
object DownloadUtil {

    /**
     * Created on the first download and reused by every later call, so all downloads share one
     * client.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    /**
     * A type of 1 saves the file as .jpg and any other value saves it as .mp4. A null context only
     * skips the scan broadcast.
     */
    fun download(context: Context?, type: Int, url: String,
                 listener: OnDownloadListener?) {
        val request: Request = Request.Builder()
                .url(url)
                .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // Unsuccessful responses are closed here because the finally below runs only when
                // the body is non-null.
                if (!response.isSuccessful) {
                    response.close()
                    listener?.onDownloadFailed()
                    return
                }
                // When the body is null, no listener callback fires.
                if (body != null) try {
                    // contentLength is -1 when the server sends no length, so onDownloading can
                    // receive a total of -1.
                    val total: Long = body.contentLength()
                    var sum: Long = 0
                    val imageDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    val dir = Environment.getExternalStorageDirectory().absolutePath + "/星河图库"
                    val dirFile = File(dir)
                    if (!dirFile.exists()) {
                        dirFile.mkdir()
                    }

                    // Names have second precision, so two downloads of the same type in one second
                    // get the same name and the later one overwrites the earlier.
                    val fileName = if (type == 1) {
                        imageDateFormat.format(Date()) + ".jpg"
                    } else {
                        imageDateFormat.format(Date()) + ".mp4"
                    }
                    val file = File(dirFile,fileName)
                    val outputStream = FileOutputStream(file)
                    val buf = ByteArray(2048)
                    var len: Int
                    val inputStream = body.byteStream()
                    outputStream.use { inputStream.use {
                        // sum is a running total, so if reads return 2048, 2048 and 904 bytes,
                        // onDownloading reports 2048, 4096 and 5000.
                        while (inputStream.read(buf).also { len = it } != -1) {
                            outputStream.write(buf, 0, len)
                            sum += len.toLong()
                            listener?.onDownloading(sum, total)
                        }
                    } }
                    // 通知媒体库扫描新文件
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(file)
                    intent.data = uri
                    context?.sendBroadcast(intent)
                    listener?.onDownloadSuccess()
                } catch (e: IOException) {
                    listener?.onDownloadFailed()
                } finally {
                    response.close()
                }
            }
        })
    }

    interface OnDownloadListener {
        fun onDownloadSuccess()
        fun onDownloading(progress: Long, total: Long)
        fun onDownloadFailed()
    }


}
