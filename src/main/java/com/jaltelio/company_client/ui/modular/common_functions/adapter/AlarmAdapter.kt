/*
 * Fills one row per vehicle alarm record with its plate number, alarm type, time, speed, duration
 * and address, using a row layout and list given by the caller.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleAlarmModel

class AlarmAdapter(layoutResId: Int, data: ArrayList<VehicleAlarmModel.DataBean.RecordBean>) : BaseQuickAdapter<VehicleAlarmModel.DataBean.RecordBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VehicleAlarmModel.DataBean.RecordBean) {
        helper.setText(R.id.tv_plate_no, item.plateNo)
        helper.setText(R.id.tv_ex_state, item.type)
        helper.setText(R.id.tv_time, item.alarmTime)
        // The speed gets a unit suffix with no space, so an overSpeed of 72 shows as "72km/h".
        helper.setText(R.id.tv_speed, "${item.overSpeed}km/h")
        helper.setText(R.id.tv_over_speed_time, item.duration)
        helper.setText(R.id.tv_position, item.address)
    }
}
