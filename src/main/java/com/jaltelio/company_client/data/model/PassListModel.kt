package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /gatePass/page. A row opens the pass detail with its id.
 */
data class PassListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        /**
         * applyState uses PassDetailModel's codes: 0 pending, 1 approved, 2 rejected.
         */
        data class RecordsBean(
            val id: Int,
            val type: String,
            val applyState: Int,
            val submitTime: String
        )
    }
}
