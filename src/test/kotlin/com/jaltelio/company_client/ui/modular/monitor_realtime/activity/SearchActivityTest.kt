/*
 * Covers the search screen. A keyword search fills the list with a fresh result adapter, and an
 * empty field swaps in the history adapter, whose entries refill the field when tapped. The tests
 * also check the empty-keyword toast, that searches with no results are not recorded, and that
 * cleared history stays cleared in a new activity.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.TestLogin
import com.jaltelio.company_client.TestLooper
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.SearchHistoryAdapter
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.SearchResultAdapter
import com.jaltelio.stubs.server.StubServerRule
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    @Before
    fun setUp() = TestLogin.login()

    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun search(activity: SearchActivity, keyword: String): SearchResultAdapter {
        val before = activity.recyclerView.adapter
        activity.et_search.setText(keyword)
        activity.tv_search.performClick()
        // Waiting for a different adapter instance keeps the previous search's results from
        // passing the check. This relies on each search installing a new adapter.
        TestLooper.waitUntil { activity.recyclerView.adapter.let { it is SearchResultAdapter && it !== before } }
        return activity.recyclerView.adapter as SearchResultAdapter
    }

    private fun titles(adapter: SearchResultAdapter) = adapter.data.map { it.title }

    @Test
    fun searchShowsTheEnterprisesMatchesAndKeepsTheKeywordInHistory() {
        val activity = open()
        assertEquals(listOf("豫A12345(01)", "豫A67890(02)", "豫A55555", "豫A23456(08)", "豫A34567(09)", "豫A45678(10)", "豫A56789(11)"), titles(search(activity, "豫A")))
        search(activity, "滨湖")

        // An empty field switches the list back to the history adapter.
        activity.et_search.setText("")
        val history = activity.recyclerView.adapter as SearchHistoryAdapter
        assertEquals("newest first", listOf("滨湖", "豫A"), history.data)
        // A tapped entry fills the field without searching.
        activity.recyclerView.measure(0, 0)
        activity.recyclerView.layout(0, 0, 1080, 1920)
        activity.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("豫A", activity.et_search.text.toString())
    }

    @Test
    fun emptyKeywordIsRefusedAndSearchesWithoutResultsStayOutOfHistory() {
        val activity = open()
        activity.tv_search.performClick()
        assertEquals("输入关键字", ShadowToast.getTextOfLatestToast())

        // This keyword matches nothing for the logged-in enterprise, so the result adapter comes
        // back empty.
        val none = search(activity, "豫B")
        assertEquals("another enterprise's vehicle is not found", emptyList<String>(), titles(none))
        activity.et_search.setText("")
        assertEquals(emptyList<String>(), (activity.recyclerView.adapter as SearchHistoryAdapter).data)
    }

    @Test
    fun clearingHistoryEmptiesItForLaterVisits() {
        val activity = open()
        search(activity, "SJ-00")
        activity.et_search.setText("")
        val footer = (activity.recyclerView.adapter as SearchHistoryAdapter).footerLayout!!
        footer.findViewById<TextView>(R.id.tv_cleanHistory).performClick()
        assertEquals(emptyList<String>(), (activity.recyclerView.adapter as SearchHistoryAdapter).data)
        // A freshly opened activity reads the stored history, so an empty list there shows the
        // clear was saved, not only shown on screen.
        assertEquals(emptyList<String>(), (open().recyclerView.adapter as SearchHistoryAdapter).data)
    }
}
