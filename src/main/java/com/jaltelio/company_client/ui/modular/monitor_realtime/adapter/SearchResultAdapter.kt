/*
 * Shows search results as rows built from each item's title. Every occurrence of the searched
 * keyword is wrapped in a colored HTML font tag and rendered with Html.fromHtml. A fixed text
 * prefix is added before each title.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.adapter

import android.graphics.Color
import android.text.Html
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.SearchBean

class SearchResultAdapter(private val param: String, data: MutableList<SearchBean.DataBean>)
    : BaseQuickAdapter<SearchBean.DataBean, BaseViewHolder>(R.layout.item_type_search, data) {

    private val color by lazy { Color.parseColor("#019CFF") }

    override fun convert(helper: BaseViewHolder, item: SearchBean.DataBean) {

        // Example: with param "ab" and title "xaby", the HTML becomes the prefix followed by
        // x<font color="#66ccff">ab</font>y, so only "ab" is drawn in that color.
        val text = "<font color=\"#66ccff\">" + param + "</font>"
        // replace is case-sensitive and applies to all occurrences, so a keyword typed with
        // different case is not highlighted.
        val html = "更新" + item.title?.replace(param, text)
        helper.getView<TextView>(R.id.text).text = Html.fromHtml(html)

    }
}
