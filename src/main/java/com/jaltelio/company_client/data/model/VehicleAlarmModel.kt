/*
 * Gson fills these nested classes from the alarm-record reply. Apart from success, each property
 * name has to match its JSON key exactly.
 */
package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /vehiclealarm/record. The rows are under data.record, not records.
 */
data class VehicleAlarmModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    data class DataBean(
        val record: List<RecordBean>
    ) {
        /**
         * Speed and duration are strings, not numbers.
         */
        data class RecordBean(
            val plateNo: String,
            val type: String,
            val alarmTime: String,
            val overSpeed: String,
            val duration: String,
            val address: String
        )
    }
}
