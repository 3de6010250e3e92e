package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.SiteRecord

/**
 * Each row shows a site's name, building unit and address; the view IDs are raw numeric resource
 * values rather than R.id references.
 */
class SiteAdapter(data: MutableList<SiteRecord>) : BaseQuickAdapter<SiteRecord, BaseViewHolder>(R.layout.site_item, data) {
    override fun convert(holder: BaseViewHolder, item: SiteRecord) {
        holder.setText(2131231848, item.name)
        holder.setText(2131231747, item.buildingUnit)
        holder.setText(2131231738, item.address)
    }
}
