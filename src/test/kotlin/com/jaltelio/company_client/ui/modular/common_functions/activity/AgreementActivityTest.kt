/*
 * Opens AgreementActivity without extras, checks through Robolectric's WebView shadow that it
 * loaded the agreement page with type=0, then that its back view finishes the activity.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.view.View
import android.webkit.WebView
import com.jaltelio.company_client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreementActivityTest {

    @Test
    fun showsTheAgreementPageUntilBack() {
        val activity = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.web)
        // The shadow records the last URL given to the WebView without fetching it.
        assertEquals("https://apk.company.example/agreement/agreement.html?type=0", shadowOf(web).lastLoadedUrl)

        activity.findViewById<View>(R.id.tv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
