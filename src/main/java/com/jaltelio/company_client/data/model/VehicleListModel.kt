package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /vehicle/page. A row opens the vehicle detail with its id, plateNo and status.
 */
data class VehicleListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        /**
         * status is a code looked up in DataServer.getVehOnlineState(), and an unknown code shows
         * as empty text.
         */
        data class RecordsBean(
            val id: Int,
            val plateNo: String,
            val status: String
        )
    }
}
