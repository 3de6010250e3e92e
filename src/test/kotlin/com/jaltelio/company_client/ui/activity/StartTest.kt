/*
 * Walks the start screens against StubServer: SplashActivity, the advert screen ADFlash_A,
 * LoginActivity with its privacy dialog, and a later start with a stored token. Each step builds
 * the next activity from the intent the previous one started, taken by next(), so a test follows
 * the screens in the order a user meets them. DataServer fields and StubServer's stored rows are
 * set first to choose the path the splash takes.
 */
package com.jaltelio.company_client.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.ui.modular.common_functions.activity.WebActivity
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start as a user meets it: splash, advert, privacy consent, login, and a second start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private fun next(activity: Activity): Intent {
        var intent: Intent? = null
        // The next screen may start only after timers or replies, so this runs the main looper
        // until a start appears. It keeps that intent because nextStartedActivity removes it once
        // read.
        TestLooper.waitUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun splashShowsTheStoredAdvertWithCountdownSkipAndTarget() {
        DataServer.mUserToken = ""
        val advert = next(open(SplashActivity::class.java))
        assertEquals(ADFlash_A::class.java.name, advert.component!!.className)
        assertEquals("https://advice.service.example/files/advert-safety.png", advert.getStringExtra("Splash_Img"))

        val flash = open(ADFlash_A::class.java, advert)
        // The countdown label shows its skip text with 4 seconds left; clicking it moves on to
        // LoginActivity without waiting.
        TestLooper.waitUntil { flash.findViewById<TextView>(R.id.tv_time_flash).text == "跳过4S" }
        flash.findViewById<View>(R.id.tv_time_flash).performClick()
        assertEquals(LoginActivity::class.java.name, next(flash).component!!.className)

        // A second ADFlash_A is built from the same intent; tapping its picture opens
        // AdviceDetailActivity with the advert's bannerJumpUrl as url.
        val tapped = open(ADFlash_A::class.java, advert)
        tapped.findViewById<View>(R.id.img_flash).performClick()
        val target = next(tapped)
        assertEquals(AdviceDetailActivity::class.java.name, target.component!!.className)
        assertEquals(advert.getStringExtra("bannerJumpUrl"), target.getStringExtra("url"))
    }

    @Test
    fun advertWithoutALinkJustClosesAndBackDuringTheCountdownOpensNothingLater() {
        // With jumpType "1" and no bannerJumpUrl, tapping the picture only finishes the screen.
        val noLink = Intent().putExtra("Splash_Img", "advert.png").putExtra("jumpType", "1")
        val tapped = open(ADFlash_A::class.java, noLink)
        tapped.findViewById<View>(R.id.img_flash).performClick()
        assertTrue(tapped.isFinishing)

        // Back is pressed and the activity is destroyed mid-countdown. Six seconds of looper time
        // then pass without any screen being started.
        val left = Robolectric.buildActivity(ADFlash_A::class.java, noLink).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun withTheServerDownTheSplashGoesOnAndTheLoginSaysItFailed() {
        DataServer.mUserToken = ""
        // Both consent flags are set, so with StubServer stopped the splash still reaches
        // LoginActivity and the login ends with its failure toast and no dialog left showing.
        DataServer.mReadPrivacyAgreement = true
        DataServer.mAgreePrivacyAgreement = true
        TestLogin.whileServerDown {
            assertEquals(LoginActivity::class.java.name, next(open(SplashActivity::class.java)).component!!.className)
            val login = open(LoginActivity::class.java)
            login.findViewById<EditText>(R.id.et_account).setText(TestLogin.ACCOUNT)
            login.findViewById<EditText>(R.id.et_password).setText(TestLogin.PASSWORD)
            login.findViewById<View>(R.id.btn_login).performClick()
            TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败" }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun privacyDialogOnFirstStartDeclineClosesAcceptSwitchesPushOn() {
        // reset() clears push state, so isInitialized() shows whether consent started push.
        // Declining finishes the screen with push still off. On the second open, the user
        // agreement link opens WebActivity, and confirming starts push and stores the consent.
        JPushInterface.reset()
        DataServer.mReadPrivacyAgreement = false
        val declined = open(LoginActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(com.jaltelio.common_library.R.id.btn_cancel).performClick()
        assertTrue(declined.isFinishing)
        assertFalse(JPushInterface.isInitialized())

        val login = open(LoginActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(com.jaltelio.common_library.R.id.tv_agree_user).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        dialog.findViewById<View>(com.jaltelio.common_library.R.id.btn_confirm).performClick()
        assertTrue(JPushInterface.isInitialized())
        assertTrue(DataServer.mAgreePrivacyAgreement)
    }

    @Test
    fun loginNeedsBothFieldsShowsTheServersRefusalAndOpensTheMainTabs() {
        // With only the account filled the button stays disabled, and a wrong password is refused
        // with a toast. The right password opens MainActivity, stores enterprise id 1001 and sets
        // the alias kept for this user in StubServer's users table.
        DataServer.mReadPrivacyAgreement = true
        DataServer.mAgreePrivacyAgreement = true
        DataServer.mUserAccount = ""
        val login = open(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.btn_login)
        login.findViewById<EditText>(R.id.et_account).setText(TestLogin.ACCOUNT)
        assertFalse(button.isEnabled)

        login.findViewById<EditText>(R.id.et_password).setText("wrong")
        button.performClick()
        TestLooper.waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }

        login.findViewById<EditText>(R.id.et_password).setText(TestLogin.PASSWORD)
        button.performClick()
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        assertEquals(1001, DataServer.mUserEnterpriseId)
        assertEquals(StubServer.store.find("users", "loginName", TestLogin.ACCOUNT)!!.get("alias").asString, JPushInterface.getAlias())
    }

    @Test
    fun secondStartWithAStoredTokenGoesStraightToTheMainTabs() {
        TestLogin.login()
        // Every stored advert gets state 0, and with the token from the login the splash starts
        // MainActivity.
        StubServer.store.table("adverts").forEach { it.asJsonObject.addProperty("state", 0) }
        assertEquals(MainActivity::class.java.name, next(open(SplashActivity::class.java)).component!!.className)
    }
}
