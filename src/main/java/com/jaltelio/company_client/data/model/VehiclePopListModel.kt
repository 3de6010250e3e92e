package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /vehicle/combo: name is the label, value the vehicle id, tag 1 marks a picked row.
 */
data class VehiclePopListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: MutableList<DataBean>
) {
    /**
     * value keeps the id as a string; tag is var so a pick can flip it in place.
     */
    data class DataBean(
        val name: String,
        val value: String,
        var tag: Int
    )
}
