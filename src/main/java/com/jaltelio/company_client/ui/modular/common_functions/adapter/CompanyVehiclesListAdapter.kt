/*
 * Binds vehicle records to rows, turning the status code into a label through DataServer's
 * online-state map. A tap starts the detail screen with the row's id, plate and raw status.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.VehicleListModel
import com.jaltelio.company_client.ui.modular.common_functions.activity.VehicleDetailActivity

/**
 * 企业车辆列表: plate and online state; a row opens the vehicle's detail.
 */
class CompanyVehiclesListAdapter(list: ArrayList<VehicleListModel.DataBean.RecordsBean>) :
    BaseQuickAdapter<VehicleListModel.DataBean.RecordsBean, BaseViewHolder>(R.layout.item_company_vehicle, list) {

    override fun convert(holder: BaseViewHolder, item: VehicleListModel.DataBean.RecordsBean) {
        holder.setText(R.id.tvPlateNo, item.plateNo)
        // A status missing from the map shows as blank rather than as the raw code.
        holder.setText(R.id.tvStatus, DataServer.getVehOnlineState()[item.status] ?: "")
        holder.itemView.setOnClickListener {
            val intent = Intent(context, VehicleDetailActivity::class.java)
            // id goes in as an Int extra, and status as the raw code, not its label.
            intent.putExtra("id", item.id)
            intent.putExtra("plateNo", item.plateNo)
            intent.putExtra("status", item.status)
            context.startActivity(intent)
        }
    }
}
