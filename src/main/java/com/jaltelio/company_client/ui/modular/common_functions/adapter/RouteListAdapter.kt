/*
 * Lists RouteData routes in list_route_item rows with route number, route name, departure point,
 * destination site and the mileage text from getMiles.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.RouteData

class RouteListAdapter(data: MutableList<RouteData>) : BaseQuickAdapter<RouteData, BaseViewHolder>(R.layout.list_route_item, data) {
    override fun convert(holder: BaseViewHolder, item: RouteData) {
        holder.setText(R.id.tvRouteNo, item.routeNo)
        // The route name goes into the view whose id is tvRouteIndex.
        holder.setText(R.id.tvRouteIndex, item.routeName)
        holder.setText(R.id.addressStart, item.departureName)
        holder.setText(R.id.addressEnd, item.siteName)
        holder.setText(R.id.tvMileage, item.getMiles())
    }

}
