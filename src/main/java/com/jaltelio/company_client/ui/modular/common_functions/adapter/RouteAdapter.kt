/*
 * Lists RouteVo routes, each row labelled with a running number taken from its layout position,
 * then its route number, name and mileage in km.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.RouteVo

class RouteAdapter(data: MutableList<RouteVo>) :
    BaseQuickAdapter<RouteVo, BaseViewHolder>(R.layout.route_item, data) {

    override fun convert(holder: BaseViewHolder, item: RouteVo) {
        // layoutPosition counts from 0, so the first row reads "行驶路线 1".
        holder.setText(R.id.tvRouteIndex, "行驶路线 ${holder.layoutPosition + 1}")
        holder.setText(R.id.tvRouteN0, item.routeNo)
        holder.setText(R.id.tvName, item.routeName)
        holder.setText(R.id.tvMileage, "${item.mileage} km")

    }

}
