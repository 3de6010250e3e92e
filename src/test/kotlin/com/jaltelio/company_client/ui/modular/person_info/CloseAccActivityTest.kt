/*
 * Checks the account-closing screen's title and that its phone button starts an ACTION_DIAL Intent
 * with the service line's tel: URI. ACTION_DIAL opens the dialer with the number filled in and
 * places no call.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jaltelio.company_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloseAccActivityTest {

    @Test
    fun closingIsAskedForByCallingTheServiceLine() {
        val activity = Robolectric.buildActivity(CloseAccActivity::class.java).setup().get()
        assertEquals("账号注销", activity.findViewById<TextView>(R.id.tv_title).text)

        activity.findViewById<View>(R.id.btn_phone).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // The dial action needs no call permission, so the test grants none.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:000-00000000", dial.dataString)
    }
}
