package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /equipmentMaintenance/page. mainState "1" to "4": open, taken, solved, closed.
 * data.records is read on failure too, so the server must send it.
 */
data class RepairListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    /**
     * records is read even when success is false, so a failing reply that omits it leaves the list
     * null and breaks the caller.
     */
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        data class RecordsBean(
            val equipmentNo: String,
            val mainState: String,
            val createTime: String,
            val issueDescription: String
        )
    }
}
