/*
 * Checks that the push-setting switches show the flags kept in DataServer and write them back when
 * toggled, so a reopened screen shows the new values.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.widget.Switch
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushSettingActivityTest {

    @Test
    fun switchesShowAndStoreThePushCategories() {
        // The offline flag is set first so the starting state does not depend on earlier runs;
        // overSpeed is expected to be on without being set here.
        DataServer.mSwitchOffline = false
        val activity = Robolectric.buildActivity(PushSettingActivity::class.java).setup().get()
        assertFalse(activity.findViewById<Switch>(R.id.offline).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.overSpeed).isChecked)

        activity.findViewById<Switch>(R.id.overSpeed).performClick()
        activity.findViewById<Switch>(R.id.offline).performClick()
        // Each click flips its flag in DataServer at once.
        assertFalse(DataServer.mSwitchOverSpeed)
        assertTrue(DataServer.mSwitchOffline)

        // A second activity reads the flags afresh, showing that the change was stored and not
        // just held in the first screen's views.
        val reopened = Robolectric.buildActivity(PushSettingActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<Switch>(R.id.overSpeed).isChecked)
        assertTrue(reopened.findViewById<Switch>(R.id.offline).isChecked)
    }
}
