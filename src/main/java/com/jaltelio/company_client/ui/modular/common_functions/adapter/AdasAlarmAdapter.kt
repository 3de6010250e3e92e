/*
 * Binds ADAS alarm records to list rows and opens a detail screen on tap. setName stores the
 * search keyword that each bind passes to SpanTextView to colour matches. The keyword affects only
 * rows bound after it is set, so the list must be redrawn to show a new one. A tap copies the
 * alarm's fields into intent extras instead of passing an id, so the detail screen shows exactly
 * this row's values.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Intent
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.view.SpanTextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.AdasDataX
import com.jaltelio.company_client.ui.modular.common_functions.activity.AlarmDetailActivity

/**
 * ADAS alarm rows; the search keyword set by setName is highlighted in the plate and the enterprise.
 * A row opens AlarmDetailActivity with the alarm's fields.
 */
class AdasAlarmAdapter(data: ArrayList<AdasDataX>) :
        BaseQuickAdapter<AdasDataX, BaseViewHolder>(R.layout.item_adas_alarm, data) {
    /**
     * Empty until setName is called, and used as the highlight keyword on every bind.
     */
    private var name = ""

    fun setName(name: String) {
        this.name = name
    }

    override fun convert(holder: BaseViewHolder, item: AdasDataX) {
        // Only plate and enterprise get the keyword highlight; type, time, speed and location are
        // plain text.
        holder.getView<SpanTextView>(R.id.tv_num).setSpecifiedTextsColor(item.plateNo, name, Color.parseColor("#019CFF"))
        holder.getView<SpanTextView>(R.id.tv_enterprise).setSpecifiedTextsColor(item.enterpriseName, name, Color.parseColor("#019CFF"))
        holder.setText(R.id.tv_type, item.alarmTypeName)
        holder.setText(R.id.tv_alarmTime, item.alarmDateTime)
        // The raw speed value gets a km/h suffix.
        holder.setText(R.id.tv_speed, "${item.alarmCarSpeed}km/h")
        holder.setText(R.id.tv_location, item.alarmLocation)
        // The listener is replaced on each bind, so it always refers to the row's current item.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AlarmDetailActivity::class.java)
            intent.putExtra("alarmNumStr", item.alarmNumStr)
            intent.putExtra("alarmTypeName", item.alarmTypeName)
            intent.putExtra("plateNo", item.plateNo)
            intent.putExtra("enterpriseName", item.enterpriseName)
            intent.putExtra("driverName", item.driverName)
            intent.putExtra("phone", item.phone)
            intent.putExtra("alarmCarSpeed", item.alarmCarSpeed)
            intent.putExtra("drivingDirection", item.drivingDirection)
            intent.putExtra("alarmDateTime", item.alarmDateTime)
            intent.putExtra("alarmLocation", item.alarmLocation)
            context.startActivity(intent)
        }
    }
}
