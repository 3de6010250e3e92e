package com.jaltelio.company_client

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText
import com.jaltelio.stubs.server.StubServerRule
import java.io.File
import java.time.Duration
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): starts the server stand-in, launches the manifest's launcher activity
 * with MyApplication, and follows the app as a user meets it on a first start: through the splash,
 * accepting the privacy dialog, logging in with the seed account, to the main tabs. It prints each
 * activity it reaches and saves a PNG of its screen in target/screens. Kept out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Created once per instance; mkdirs does nothing when the folder already exists.
     */
    private val screens = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails at once if the manifest declares no launcher activity.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var step = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // The block acts on a screen at most once: it confirms a showing dialog, and fills and
            // submits the login form.
            val next = waitForNext(activity) {
                val dialog: Dialog? = ShadowDialog.getLatestDialog()
                if (dialog?.isShowing == true) {
                    // The dialog is saved before it is confirmed, so its picture numbers ahead of
                    // the screen behind it.
                    save(activity, ++step)
                    dialog.findViewById<android.view.View>(com.jaltelio.common_library.R.id.btn_confirm)?.performClick()
                }
                if (type.simpleName == "LoginActivity") logIn(activity)
            }
            println("reached ${type.simpleName}")
            save(activity, ++step)
            // A screen that starts nothing within 20 s ends the walk; that screen is still printed
            // and saved.
            intent = next ?: break
        }
    }

    /** Idles the main looper (timers included) until the activity starts another one, for up to 20 s. */
    private fun waitForNext(activity: Activity, onIdle: () -> Unit): android.content.Intent? {
        val end = System.currentTimeMillis() + 20_000
        var acted = false
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // Checked before acting, so a screen that moves on by itself, like the splash, is
            // never tapped.
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (!acted) {
                onIdle()
                acted = true
            }
            // Real time for the io threads to post their replies to the looper.
            Thread.sleep(20)
        }
        return null
    }

    private fun logIn(activity: Activity) {
        activity.findViewById<EditText>(R.id.et_account).setText(TestLogin.ACCOUNT)
        activity.findViewById<EditText>(R.id.et_password).setText(TestLogin.PASSWORD)
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
    }

    private fun save(activity: Activity, step: Int) {
        val view = activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, which a decor view not yet laid
        // out can have.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // For example, step 3 on LoginActivity gives "03-LoginActivity.png"; two digits keep the
        // files in order up to step 99.
        val file = File(screens, "%02d-%s.png".format(step, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved: $file")
    }
}
