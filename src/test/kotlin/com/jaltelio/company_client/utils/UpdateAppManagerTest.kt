/*
 * Checks the app update dialog under Robolectric against the stub server. Each test first sets
 * isForce on the store's androidVersion record. It then reads that record through the app's API
 * client and shows the dialog with its fields. The first test binds the download service,
 * confirms, waits for the installer intent and compares the handed file's size with the served
 * APK. The second checks that a forced dialog cannot be dismissed and that a failed download can
 * be tried again.
 */
package com.jaltelio.company_client.utils

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.jaltelio.common_library.utils.AppUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.king.app.updater.service.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update dialog as the person centre shows it for the server's version record. */
@RunWith(RobolectricTestRunner::class)
class UpdateAppManagerTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun showServerVersion(isForce: Int): Dialog {
        StubServer.store.record("androidVersion").addProperty("isForce", isForce)
        val version = RetrofitManager.apiHelper.getNetVersion().blockingFirst().data
        // The dialog checks only mean something if the served version is newer than the installed
        // one.
        assertTrue(AppUtils.getVersionCode(activity) < version.version)
        // isForce 1 becomes true, and the Int version becomes the text that is checked below as
        // "(V2)".
        return UpdateAppManager.util.showUpdateDialog(
            activity, version.content, version.isForce == 1, version.version.toString(), version.apkUrl)
    }

    /** The system would bind AppUpdater to its download service; Robolectric is told which one. */
    private fun bindDownloadService() {
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        shadowOf(activity.application).setComponentNameAndServiceForBindService(
            ComponentName(activity, DownloadService::class.java), service.onBind(Intent()))
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        // Binding comes before the confirm click, so the download finds its service.
        bindDownloadService()
        val dialog = showServerVersion(isForce = 0)
        assertEquals("(V2)", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        // A non-forced update keeps its cancel button.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_cancel).visibility)

        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.rl_down_progress).visibility)
        // The installing label shows the download has finished, so the install intent can be read
        // only after this.
        TestLooper.waitUntil { dialog.findViewById<TextView>(R.id.tv_progress).text.toString() == "安装中..." }

        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // the file handed over is the whole APK the server serves
        val size = activity.contentResolver.query(install.data!!, arrayOf(OpenableColumns.SIZE), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        assertEquals(StubServer.store.files["company_client-2.apk"]!!.bytes.size.toLong(), size)
    }

    @Test
    fun forcedUpdateCannotBeDismissedAndAFailedDownloadCanBeTriedAgain() {
        val dialog = showServerVersion(isForce = 1)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_cancel).visibility)
        // Hiding the cancel button is not enough; back and outside taps must not close the dialog
        // either.
        assertFalse(shadowOf(dialog).isCancelable)

        // a failed download says so and offers the download again
        bindDownloadService()
        // The click and the wait both run inside this block, so the download is attempted while it
        // is in force.
        TestLogin.whileServerDown {
            dialog.findViewById<View>(R.id.btn_confirm).performClick()
            TestLooper.waitUntil { dialog.findViewById<TextView>(R.id.tv_progress).text.toString() == "下载失败" }
            // The confirm button stays visible after the failure, which is what allows another
            // attempt.
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_confirm).visibility)
        }
    }
}
