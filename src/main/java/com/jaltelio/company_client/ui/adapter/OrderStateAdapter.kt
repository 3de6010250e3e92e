/*
 * Shows a list of state labels, colouring the one whose text equals selectedValue with
 * colorPrimary and the rest with colorBlack3.
 */
package com.jaltelio.company_client.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R

class OrderStateAdapter(data: MutableList<String>, private var selectedValue: String?) :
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
     * Matching is by text, so null or a label not in the list leaves every row in the default
     * colour; the whole list is redrawn.
     */
    fun setSelectedValue(s: String?) {
        this.selectedValue = s
        notifyDataSetChanged()
    }
}
