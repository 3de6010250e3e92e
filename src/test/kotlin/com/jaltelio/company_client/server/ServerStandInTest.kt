package com.jaltelio.company_client.server

import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.stubs.server.StubServerRule
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server stand-in through the app's own Retrofit interfaces, as RetrofitManager builds them. */
@RunWith(RobolectricTestRunner::class)
class ServerStandInTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private fun login(name: String, password: String) =
        RetrofitManager.apiHelper.login(hashMapOf("loginName" to name, "password" to password, "loginType" to "1")).blockingFirst()

    private fun fetch(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun loginTokenOpensTheStaffAccount() {
        val login = login("zhangwei", "zw123456")
        assertTrue(login.success)
        DataServer.mUserToken = login.data.token
        val info = RetrofitManager.apiOrderHelper.getAccountInfo().blockingFirst()
        assertEquals(1, info.code)
        assertEquals("张伟", info.data.nickname)
        assertEquals(1001, info.data.enterpriseId)
        assertEquals(9200, RetrofitManager.apiHelper.getUserStatus().blockingFirst().code)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = login("zhangwei", "not-the-password")
        assertFalse(login.success)
        assertEquals("账号或密码错误", login.msg)
    }

    @Test
    fun callWithoutTokenIsRefused() {
        DataServer.mUserToken = ""
        assertNotEquals(1, RetrofitManager.apiOrderHelper.getAccountInfo().blockingFirst().code)
        assertFalse(RetrofitManager.apiHelper.getUserStatus().blockingFirst().success)
    }

    @Test
    fun uploadComesBackAtItsUrl() {
        DataServer.mUserToken = login("xhadmin", "Admin@123").data.token
        val photo = ByteArray(3000) { (it * 7).toByte() }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("files", "photo.jpg", photo.toRequestBody("image/*".toMediaType()))
            .build()
        val result = RetrofitManager.apiHelper.upLoadFile(body).blockingFirst()
        assertTrue(result.isSuccess)
        assertArrayEquals(photo, fetch(result.data[0]))
    }

    @Test
    fun splashCallsAnswerBeforeLogin() {
        val version = RetrofitManager.apiHelper.getNetVersion().blockingFirst()
        assertTrue(fetch(version.data.apkUrl).isNotEmpty())
        val adverts = RetrofitManager.apiHelperAdvice.getAdvice(hashMapOf("appType" to "1", "state" to "1")).blockingFirst()
        assertEquals(listOf("春季安全生产月"), adverts.data.map { it.title })
    }
}
