package com.jaltelio.company_client

import com.amap.api.maps.MapsInitializer
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.stubs.server.StubServer

/**
 * Logs in as the app does (LoginActivity: /login, then the staff account) and keeps the same values in
 * DataServer, so a test starts on a screen behind the login. The server stand-in must be running.
 */
object TestLogin {
    const val ACCOUNT = "xhadmin"
    const val PASSWORD = "Admin@123"

    fun login(account: String = ACCOUNT, password: String = PASSWORD) {
        // Comes first so the first tap of the test is not dropped by a guard still holding the
        // last test's time.
        TestLooper.forgetLastTaps()
        val login = RetrofitManager.apiHelper
            .login(hashMapOf("loginName" to account, "password" to password, "loginType" to "1")).blockingFirst()
        // A refused login fails the test with the server's own message.
        check(login.success) { login.msg }
        DataServer.mUserToken = login.data.token
        DataServer.mUserType = login.data.enterpriseType
        DataServer.mAffairsEnable = login.data.enable
        DataServer.mUserCityCode = login.data.districtFullSpell
        DataServer.mUserAreaCode = login.data.code
        val info = RetrofitManager.apiOrderHelper.getAccountInfo().blockingFirst().data
        DataServer.mUserId = info.operId
        DataServer.mUserNickName = info.nickname
        DataServer.mUserAccount = info.loginName
        DataServer.mUserPhone = info.phone
        DataServer.mUserSiteId = info.siteId
        DataServer.mUserSiteName = info.siteName
        DataServer.mUserEnterpriseId = info.enterpriseId
        DataServer.mUserBuildUnit = info.buildUnit
        DataServer.mUserEnterpriseName = info.enterpriseName
        DataServer.mUserSiteAddress = info.siteAddress
    }

    /**
     * Runs [block] with the server stand-in stopped, so every call is refused at once, then starts it
     * again (from its seed) and logs in again, whether the block passed or failed.
     */
    fun whileServerDown(block: () -> Unit) {
        StubServer.stop()
        try {
            block()
        } finally {
            // The restarted server holds only its seed, so the session is built again for the code
            // after the block.
            StubServer.start()
            login()
        }
    }

    /** What the login screen does to the map SDK once the user accepts the privacy terms (the map screens need it). */
    fun acceptMapPrivacy() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Both consent calls are made before any map screen starts.
        MapsInitializer.updatePrivacyShow(app, true, true)
        MapsInitializer.updatePrivacyAgree(app, true)
    }
}
