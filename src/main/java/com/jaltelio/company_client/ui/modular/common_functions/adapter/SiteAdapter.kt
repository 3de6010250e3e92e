/*
 * Binds site records to rows of the site_item layout through BaseQuickAdapter, which inflates and
 * recycles the rows and calls convert for each item it shows.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.SiteRecord

/**
 * Each row shows a site's name, building unit and address.
 */
class SiteAdapter(data: MutableList<SiteRecord>) : BaseQuickAdapter<SiteRecord, BaseViewHolder>(R.layout.site_item, data) {
    /**
     * Every field is set on each call, so a recycled row keeps nothing from an earlier site.
     */
    override fun convert(holder: BaseViewHolder, item: SiteRecord) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_building_unit, item.buildingUnit)
        holder.setText(R.id.tv_address, item.address)
    }
}
