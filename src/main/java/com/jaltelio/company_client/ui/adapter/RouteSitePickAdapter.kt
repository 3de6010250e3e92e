/*
 * Shows each site's name in a simple pick list, one text view per row.
 */
package com.jaltelio.company_client.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.SiteOfEntData

class RouteSitePickAdapter(data: ArrayList<SiteOfEntData>) :
    BaseQuickAdapter<SiteOfEntData, BaseViewHolder>(R.layout.item_route_site_pick, data) {

    override fun convert(helper: BaseViewHolder, item: SiteOfEntData) {
        helper.setText(R.id.tv,item.name)
    }
}
