/*
 * Binds each VehModel row of a vehicle list. The state text comes from vehState, and its colour
 * comes from the separate numeric yszt field through getVehStateColor.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.VehModel

class VehAdapter(data: MutableList<VehModel>)
    :BaseQuickAdapter<VehModel, BaseViewHolder>(R.layout.veh_item,data) {

    override fun convert(holder: BaseViewHolder, item: VehModel) {
        holder.setText(R.id.vehNo,item.vehNo)
        holder.setText(R.id.tvType,item.vehType)
        holder.setText(R.id.mName,item.nickname)
        holder.setText(R.id.count,item.count)

        val tvState = holder.getView<TextView>(R.id.tvState)
        tvState.text = item.vehState
        tvState.setTextColor(getVehStateColor(item.yszt))
    }
    /**
     * Groups yszt codes into colours: 0 and 1 are yellow, 2 to 5 and 7 are blue, 6 is red, and any
     * other value gets the fixed dark grey #333333.
     */
    private fun getVehStateColor(type:Int):Int {
        return when(type) {
            0,1 -> {
                context.resources.getColor(R.color.orderYellow)
            }
            2,3,4,5,7 -> {
                context.resources.getColor(R.color.orderBlue)
            }
            6 -> {
                context.resources.getColor(R.color.orderRed)
            }
            else -> {
                Color.parseColor("#333333")
            }
        }
    }
}
