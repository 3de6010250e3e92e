/*
 * Lists MortarPotVo items in the mortar_of_site_item layout, binding only each item's platformNo
 * into the tvMorNo text view.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.MortarPotVo

class MortarOfSiteAdapter(data: MutableList<MortarPotVo>) :
        BaseQuickAdapter<MortarPotVo, BaseViewHolder>(R.layout.mortar_of_site_item, data) {
    override fun convert(holder: BaseViewHolder, item: MortarPotVo) {
        holder.setText(R.id.tvMorNo, item.platformNo)
    }

}
