/*
 * Checks that the agreement screen's two rows each open WebActivity with a title and a terms URL.
 * It then checks that WebActivity shows that title and loads that URL into its WebView. No server
 * is involved, so there is no stub rule or login.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.modular.common_functions.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreeClauseActivityTest {

    @Test
    fun rowsOpenTheUserAgreementAndThePrivacyTerms() {
        val activity = Robolectric.buildActivity(AgreeClauseActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_agree_privacy).performClick()
        // Each click's Intent is popped right after the click, so the two cannot be mixed up.
        val privacy = shadowOf(activity).nextStartedActivity
        activity.findViewById<View>(R.id.ll_agree_user).performClick()
        val user = shadowOf(activity).nextStartedActivity

        assertEquals(WebActivity::class.java.name, privacy.component?.className)
        assertEquals("隐私条款", privacy.getStringExtra("title"))
        // The two rows open the same page and differ only in the type parameter.
        assertEquals("https://apk.service.example/agreement/terms.html?type=1", privacy.getStringExtra("url"))

        // Building WebActivity from the user row's Intent checks that the extras are read, not
        // just sent.
        val page = Robolectric.buildActivity(WebActivity::class.java, user).setup().get()
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("https://apk.service.example/agreement/terms.html?type=0",
            shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }
}
