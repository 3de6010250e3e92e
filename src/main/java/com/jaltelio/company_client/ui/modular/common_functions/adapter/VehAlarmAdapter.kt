/*
 * Fills truck alert rows from vehicle alarm records, one row per record, through
 * BaseQuickAdapter's convert callback. The public name field is read at bind time. When both name
 * and the plate number are non-empty, both go with a fixed colour to
 * SpanTextView.setSpecifiedTextsColor; otherwise the plate is shown as plain text. A change to
 * name reaches only rows bound after it.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.graphics.Color
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.view.SpanTextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleAlarmModel

class VehAlarmAdapter(data: ArrayList<VehicleAlarmModel.DataBean.RecordBean>) :
        BaseQuickAdapter<VehicleAlarmModel.DataBean.RecordBean, BaseViewHolder>(R.layout.item_truck_alert, data) {
    var name = ""
    override fun convert(holder: BaseViewHolder, item: VehicleAlarmModel.DataBean.RecordBean) {
        val spanTextView =holder.getView<SpanTextView>(R.id.tv_num)
        if (!TextUtils.isEmpty(item.plateNo) &&!TextUtils.isEmpty(name)){
            spanTextView.setSpecifiedTextsColor(item.plateNo,name,Color.parseColor("#019CFF"))
        }else{
            spanTextView.text = item.plateNo
        }
        holder.setText(R.id.tv_type, item.type)
        holder.setText(R.id.tv_alarmTime, item.alarmTime)
        holder.setText(R.id.tv_duration, item.duration)
        // A null or empty overSpeed leaves the cell blank rather than showing a bare unit, while
        // "80" becomes "80km/h".
        holder.setText(R.id.tv_speed, if (!TextUtils.isEmpty(item.overSpeed)) "${item.overSpeed}km/h" else "")
        holder.setText(R.id.tv_location, item.address)
    }
}
