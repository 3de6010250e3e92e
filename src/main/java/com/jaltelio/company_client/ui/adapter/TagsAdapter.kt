package com.jaltelio.company_client.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R

/**
 * The quick time-range chips of the vehicle sheet ("2h" … "昨天").
 */
class TagsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag) {
    /**
     * No list is passed to the constructor, so the adapter stays empty until the chips are set on
     * it.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvTag, item)
    }
}
