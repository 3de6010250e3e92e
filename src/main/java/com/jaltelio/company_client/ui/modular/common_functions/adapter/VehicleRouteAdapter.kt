/*
 * Adapter for route assignments, with the row layout chosen by the caller. It only sets text and
 * adds no click handling.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleRouteModel

/**
 * One dispatch per row: the site, the assigned vehicles and the time window.
 */
class VehicleRouteAdapter(layoutResId: Int, data: ArrayList<VehicleRouteModel.DataBean.RecordsBean>) :
    BaseQuickAdapter<VehicleRouteModel.DataBean.RecordsBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VehicleRouteModel.DataBean.RecordsBean) {
        // Shows the numeric siteId, not a site name, and vehicleIds exactly as the server sent it.
        helper.setText(R.id.tv_site, "工地：${item.siteId}")
        helper.setText(R.id.tv_vehicles, "车辆：${item.vehicleIds}")
        helper.setText(R.id.tv_time, "${item.beginTime} 至 ${item.endTime}")
    }
}
