package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /mortarpot/list. Rows are sorted on remainCapacity and moved between sites in
 * place; tag 1 marks a ticked row.
 */
data class MortarListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        /**
         * siteId, siteName and tag are var, so a move or a tick edits the row in place.
         * remainCapacity is a Double, so it sorts numerically.
         */
        data class RecordsBean(
            val mortarPotId: Int,
            val mortarNo: String,
            var siteId: Int,
            var siteName: String,
            val remainCapacity: Double,
            var tag: Int
        )
    }
}
