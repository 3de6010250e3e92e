/*
 * Drives the change-password presenter against the stub server through a minimal view that only
 * records the result, then checks the outcome against a later login and the server's stored user.
 * The stub server is a class rule, so one server serves both tests. JUnit makes a new test
 * instance for each method, so the presenter and result start fresh in each test.
 */
package com.jaltelio.company_client.ui.modular.common_functions.presenter

import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /editPwd through the presenter of the change-password screen, with a view of the test's own. */
@RunWith(RobolectricTestRunner::class)
class ModPasswordPresenterTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    /**
     * Stays null until showModPasswordResult fires, and change() waits on that; calling change
     * twice in one test would return the first result at once.
     */
    private var result: CommonModel? = null
    private val presenter = ModPasswordPresenter().apply {
        attachView(object : Contract.ModPasswordView {
            override fun showModPasswordResult(commonModel: CommonModel) { result = commonModel }
            override fun showLoading() {}
            override fun dismissLoading() {}
        })
    }

    private fun change(oldPwd: String, newPwd: String): CommonModel {
        presenter.modPassword(hashMapOf("oldPwd" to oldPwd, "newPwd" to newPwd))
        TestLooper.waitUntil { result != null }
        return result!!
    }

    @Test
    fun newPasswordWorksAtTheNextLogin() {
        TestLogin.login("zhangwei", "zw123456")
        assertTrue(change("zw123456", "zw654321").isSuccess)

        TestLogin.login("zhangwei", "zw654321")
        // Calls the login endpoint directly with the old password, and blockingFirst waits for its
        // first response.
        val old = RetrofitManager.apiHelper.login(hashMapOf("loginName" to "zhangwei", "password" to "zw123456", "loginType" to "1"))
        assertFalse(old.blockingFirst().success)
    }

    @Test
    fun wrongOldPasswordIsRefusedWithTheServersMessage() {
        TestLogin.login()
        val refused = change("not-my-password", "Admin@456")
        assertFalse(refused.isSuccess)
        assertEquals("原密码错误", refused.msg)
        // The stored password is unchanged after the refusal.
        assertEquals(TestLogin.PASSWORD, StubServer.store.find("users", "loginName", TestLogin.ACCOUNT)!!.str("password"))
    }
}
