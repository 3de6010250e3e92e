/*
 * Checks that DataServer's fields read back what was written, and that clear() resets the session
 * fields while keeping the account name, the alarm switches and the privacy consent.
 */
package com.jaltelio.company_client.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataServerTest {

    @Test
    fun storedValuesSurviveAndClearKeepsAccountSwitchesAndConsent() {
        // Each field is set to a value that can be told apart after clear(): a token and
        // enterprise id to be reset, and an account, two switches and a consent flag to be kept.
        DataServer.mUserToken = "token-1"
        DataServer.mUserEnterpriseId = 7
        DataServer.mUserAccount = "ent-admin"
        DataServer.mSwitchOverSpeed = false
        DataServer.mSwitchAdas = false
        DataServer.mReadPrivacyAgreement = true
        assertEquals("token-1", DataServer.mUserToken)
        assertEquals(7, DataServer.mUserEnterpriseId)

        DataServer.clear()

        // After clear() the token reads empty and the enterprise id 0, while the account, both
        // switches and the consent still hold what was set above.
        assertEquals("", DataServer.mUserToken)
        assertEquals(0, DataServer.mUserEnterpriseId)
        assertEquals("ent-admin", DataServer.mUserAccount)
        assertFalse(DataServer.mSwitchOverSpeed)
        assertFalse(DataServer.mSwitchAdas)
        assertTrue(DataServer.mReadPrivacyAgreement)
    }
}
