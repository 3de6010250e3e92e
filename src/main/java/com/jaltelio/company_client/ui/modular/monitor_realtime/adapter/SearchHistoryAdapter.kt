/*
 * Shows each saved search keyword as a row. It reuses the same item layout as the search results,
 * hiding that layout's arrow icon in every row.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R

class SearchHistoryAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_type_search, list) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.text, item)
        helper.getView<ImageView>(R.id.arrat_white).visibility = View.GONE
    }
}
