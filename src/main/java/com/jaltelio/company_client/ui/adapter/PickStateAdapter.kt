/*
 * Shows a label list with one highlighted row, but the selection is set by id. ids runs parallel
 * to data, and the index of the id picks the label to highlight.
 */
package com.jaltelio.company_client.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R

class PickStateAdapter(data: MutableList<String>, private var ids: MutableList<String>, private var selectedValue: String?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.text)
        tv.text = item
        if (item == selectedValue) {
            tv.setTextColor(context.resources.getColor(R.color.colorPrimary))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.colorBlack3))
        }
    }


    /**
     * For example, ids [a, b] and data [Open, Closed] with id b selects Closed. An empty ids list
     * returns without redrawing, an unknown id keeps the previous selection, and a repeated id
     * takes the last match.
     */
    fun setSelectedValue(id: String?) {
        if (ids.isEmpty()){
            return
        }
        for((i, itemId) in ids.withIndex()){
            if (id == itemId){
                selectedValue = data[i]
            }
        }
        notifyDataSetChanged()
    }
}
