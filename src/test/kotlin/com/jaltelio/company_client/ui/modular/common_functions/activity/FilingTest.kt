/*
 * Runs RecordApprovalActivity, the enterprise filing form, against the filing for enterprise 1001
 * in the stub server's store. The first test loads a rejected filing and replaces the licence
 * picture, date and district. It then submits and checks both the stored record and the read-only
 * view shown while the filing is pending. The second test checks the required-field toasts on a
 * rejected filing and then on no filing at all, putting the seeded record back afterwards. Reads
 * and edits of the store lock on StubServer.store, so they do not interleave with other holders of
 * that lock.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.TestScreens.pickPicture
import com.jaltelio.company_client.TestScreens.row
import com.jaltelio.company_client.TestScreens.toast
import com.jaltelio.stubs.server.StubServer
import com.jaltelio.stubs.server.StubServerRule
import com.jaltelio.stubs.server.int
import com.jaltelio.stubs.server.str
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilingTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun login() = TestLogin.login()

    private fun filingScreen(): RecordApprovalActivity = Robolectric.buildActivity(RecordApprovalActivity::class.java).setup().get()

    private fun RecordApprovalActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns null when enterprise 1001 has no filing, as after the removal in the second test.
     */
    private fun storedFiling() = synchronized(StubServer.store) { StubServer.store.find("enterpriseFilings", "enterpriseId", 1001) }

    /** Turns the wheel as a finger would: a slow drag up by [pixels], then lets it settle. */
    private fun View.dragUp(pixels: Float) {
        // All three events share the down time start. The move and the up come 300 and 600 ms
        // later at the same point, so the view sees a slow drag from its centre rather than a
        // fling.
        val start = SystemClock.uptimeMillis()
        val y = height / 2f
        dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, width / 2f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_MOVE, width / 2f, y - pixels, 0))
        dispatchTouchEvent(MotionEvent.obtain(start, start + 600, MotionEvent.ACTION_UP, width / 2f, y - pixels, 0))
        // A second of main-looper time lets the wheel settle on an item before the choice is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun showsTheRejectedFilingAndFilesItAgainForAudit() {
        val filing = filingScreen()
        TestLooper.waitUntil { filing.text(R.id.tv_status) == "审批驳回" }
        assertEquals("驳回原因:营业执照照片不清晰", filing.text(R.id.tv_desc))
        assertEquals("河南省郑州市金水区", filing.text(R.id.tv_address))
        assertEquals(View.VISIBLE, filing.findViewById<View>(R.id.lay_btn).visibility)

        // a clearer licence, uploaded as soon as it is picked
        pickPicture(filing, filing.findViewById<RecyclerView>(R.id.recycler1).row(0), "licence")
        // Waits for the upload: a stored file whose name contains "licence", the name given to
        // pickPicture.
        TestLooper.waitUntil { synchronized(StubServer.store) { StubServer.store.files.keys.any { it.contains("licence") } } }

        filing.findViewById<View>(R.id.lay_time).performClick()
        // DatePicker months count from 0, so month 5 shows as 06 in "2013-06-18".
        filing.findViewById<DatePicker>(R.id.date_picker).updateDate(2013, 5, 18)
        filing.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("2013-06-18", filing.text(R.id.tv_time))

        // the district, on the wheel (once the area tree is read)
        TestLooper.waitUntil { filing.findViewById<View>(R.id.lay_address).performClick(); filing.findViewById<View>(R.id.loop_view_3) != null }
        val wheel = filing.findViewById<View>(R.id.loop_view_3)
        // The wheel must be laid out before the drag, which starts at half its height.
        TestLooper.waitUntil { wheel.height > 0 }
        // A 2000-pixel drag moves the wheel to the district stored below as 410108.
        wheel.dragUp(2000f)
        filing.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("河南省郑州市惠济区", filing.text(R.id.tv_address))

        filing.findViewById<View>(R.id.btn_submit).performClick()
        TestLooper.waitUntil { filing.isFinishing }
        assertEquals("备案申请已提交！", toast())
        val stored = storedFiling()!!
        // checkState 0 is the pending state that the second screen shows.
        assertEquals(0, stored.int("checkState"))
        assertEquals("410108" to "2013-06-18", stored.str("countryCode") to stored.str("setUpDate"))
        // The licence field now holds the uploaded file's URL on the stub's file host.
        assertTrue(stored.str("businessLicenseValidity").startsWith(StubServer.FILES_URL))

        // pending now: shown read-only, without the submit bar
        val again = filingScreen()
        TestLooper.waitUntil { again.text(R.id.tv_status) == "待审核" }
        assertEquals(View.GONE, again.findViewById<View>(R.id.lay_btn).visibility)
        // In the pending state the form's fields are disabled.
        assertFalse(again.findViewById<EditText>(R.id.et_money).isEnabled)
    }

    @Test
    fun requiredFieldsAreCheckedAlsoOnAFirstFiling() {
        synchronized(StubServer.store) { storedFiling()!!.addProperty("checkState", 2) } // rejected, whatever ran before
        val filing = filingScreen()
        TestLooper.waitUntil { filing.text(R.id.tv_status) == "审批驳回" }
        // Each submit stops at the first missing field, so the fields are emptied one at a time:
        // address, then legal person, then main business.
        filing.findViewById<EditText>(R.id.et_addressDetail).setText("")
        filing.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入公司详细地址", toast())
        filing.findViewById<EditText>(R.id.et_addressDetail).setText("经三路68号")
        filing.findViewById<EditText>(R.id.tv_person).setText("")
        filing.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入公司企业法人", toast())
        filing.findViewById<View>(R.id.tv_vehicle).performClick() // the only business untoggled
        filing.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请选择公司主营业务", toast())
        // None of the refused submits reached the store: the state is still 2.
        assertEquals(2, storedFiling()!!.int("checkState"))

        // never filed: no banner, an empty form to fill in
        val seeded = storedFiling()!!
        // The seeded filing is taken out to show the first-filing form, and put back in finally so
        // later tests in the class still find it.
        synchronized(StubServer.store) { StubServer.store.remove("enterpriseFilings", seeded) }
        try {
            val blank = filingScreen()
            TestLooper.waitUntil { blank.findViewById<View>(R.id.lay_btn).visibility == View.VISIBLE }
            assertEquals(View.GONE, blank.findViewById<View>(R.id.lay_top).visibility)
            blank.findViewById<View>(R.id.btn_submit).performClick()
            // On an empty form the first missing field reported is the address.
            assertEquals("请选择公司地址", toast())
        } finally {
            synchronized(StubServer.store) { StubServer.store.table("enterpriseFilings").add(seeded) }
        }
    }
}
