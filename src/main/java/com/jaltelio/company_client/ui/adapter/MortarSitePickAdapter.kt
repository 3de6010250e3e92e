/*
 * Lists building sites for picking. A tag image marks chosen entries, and a site id of -1 marks an
 * entry shown with a fixed label instead of a site name.
 */
package com.jaltelio.company_client.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.BuildingListModel

class MortarSitePickAdapter(list: ArrayList<BuildingListModel.DataBean>) :
    BaseQuickAdapter<BuildingListModel.DataBean, BaseViewHolder>(
        R.layout.item_vehicle_choose,
        list
    ) {

    override fun convert(helper: BaseViewHolder, item: BuildingListModel.DataBean) {
        val tvNumber = helper.getView<TextView>(R.id.tv_vehicles_no)
        val imgChoose = helper.getView<ImageView>(R.id.choose_tag)
        // A flag of 0 hides the tag and any nonzero flag shows it, so several rows can appear
        // chosen if several flags are set.
        if (item.flag == 0) {
            imgChoose.visibility = View.GONE
        } else {
            imgChoose.visibility = View.VISIBLE
        }
        // A row with siteId -1 ignores siteName and shows the fixed label.
        if (item.siteId == -1) {
            tvNumber.text = "设为闲置"
        } else {
            tvNumber.text = item.siteName
        }
    }
}
