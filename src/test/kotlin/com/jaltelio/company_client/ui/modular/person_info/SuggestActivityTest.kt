/*
 * Drives the feedback screen against a class-wide stub server. Picking a picture uploads it at
 * once; submitting then sends the text, a type and the picture URL, and the test checks both the
 * stored feedback row and the uploaded bytes. A second test covers the check for empty text and a
 * call refused because the token is no longer valid. The gallery itself never runs: the test calls
 * the picker's static result listener as the library would after a selection.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.tap
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.net.URLDecoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SuggestActivityTest {
    companion object {
        /**
         * One stub server for the whole class, so feedback rows from both tests build up in the
         * same store.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() {
        // Logging in before each test also restores the token that the second test clears.
        TestLogin.login()
    }

    @Test
    fun feedbackWithAPictureIsStoredWithItsUrl() {
        val activity = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        // The permissions are granted up front so the add-picture tap is not held up by a
        // permission request.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Runs pending main-looper work so the grid has bound its first cell before the cell is
        // fetched by position.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 0 is the add-picture cell while no picture has been chosen.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // The gallery hands the chosen picture back through the listener it was given; it is uploaded at once.
        val bytes = ByteArray(2048) { it.toByte() }
        // A known byte pattern is written to a real file so the upload can be compared byte for
        // byte later.
        val photo = File(activity.filesDir, "screen.png").apply { writeBytes(bytes) }
        // PictureSelectionConfig.listener is the callback the screen registered when it opened the
        // picker; calling it delivers the chosen file as the gallery would.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = photo.path; realPath = photo.path }))
        // imgUrl is private, so reflection reads it. It stays null until the upload returns, which
        // makes it the signal to wait on.
        val url = SuggestActivity::class.java.getDeclaredField("imgUrl").apply { isAccessible = true }
        TestLooper.waitUntil { url.get(activity) != null }
        // The grid now holds the picture as well as the add cell.
        assertEquals(2, grid.adapter!!.itemCount)

        activity.findViewById<EditText>(R.id.etContent).setText("轨迹回放偶尔卡顿")
        // The counter shows the typed length against a limit of 500; the sample text is 8
        // characters long.
        assertEquals("8/500", activity.findViewById<TextView>(R.id.tvSize).text.toString())
        // tvError picks the feedback type, which is stored as "2" below.
        tap(activity.findViewById(R.id.tvError))
        tap(activity.findViewById(R.id.flSubmit))
        // Submitting is asynchronous; the result dialog appears when the call returns.
        TestLooper.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("提交成功!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())

        // last() takes the most recent feedback row, which is the one just sent.
        val row = StubServer.store.rows("feedback").last()
        assertEquals("轨迹回放偶尔卡顿", row.str("content"))
        assertEquals("2", row.str("type"))
        assertEquals(url.get(activity), row.str("imgUrl"))
        // The stored URL ends with the URL-encoded file name; decoding it gives the key under
        // which the store keeps the uploaded file.
        val name = URLDecoder.decode(row.str("imgUrl").substringAfterLast('/'), "UTF-8")
        assertArrayEquals(bytes, StubServer.store.files[name]!!.bytes)

        // Confirming the success dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyTextIsNotSentAndARefusedCallShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        // The row count is taken first so the test can show that the refused call adds nothing.
        val stored = StubServer.store.rows("feedback").size
        tap(activity.findViewById(R.id.flSubmit))
        // Empty text is caught on the device with a toast and never sent.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())

        // With the token cleared, the server refuses the call, and the toast shows the server's
        // own message.
        DataServer.mUserToken = ""
        activity.findViewById<EditText>(R.id.etContent).setText("地图打不开")
        tap(activity.findViewById(R.id.flSubmit))
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        // The feedback count is unchanged, so nothing was stored for the refused call.
        assertEquals(stored, StubServer.store.rows("feedback").size)
    }
}
