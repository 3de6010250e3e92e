package com.jaltelio.common_library.utils

import android.os.Environment
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Saving an alarm's picture: what the listener hears when the server or the storage refuses. */
@RunWith(RobolectricTestRunner::class)
class DownloadUtilTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val folder = File(Environment.getExternalStorageDirectory(), "星河图库")

    private fun download(name: String): String {
        val heard = LinkedBlockingQueue<String>()
        DownloadUtil.download(null, 1, StubServer.FILES_URL + name, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess() = heard.put("success")
            override fun onDownloading(progress: Long, total: Long) {}
            override fun onDownloadFailed() = heard.put("failed")
        })
        return heard.poll(30, TimeUnit.SECONDS) ?: "nothing"
    }

    @Test
    fun aMissingFileOrAFolderThatCannotBeMadeIsAFailure() {
        assertEquals("failed", download("no-such-picture.jpg"))
        assertFalse(folder.exists())

        folder.parentFile!!.mkdirs()
        folder.writeText("a file where the folder belongs")
        assertEquals("failed", download("adas-AL20240520001-1.jpg"))
    }
}
