package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /gatePass/onLineVehicle (and /vehicle/onLineVehicle); tag 1 marks a chosen vehicle.
 */
data class OnlineVehicleModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: List<DataBean>
) {
    /**
     * tag is var, so the picker marks vehicles on the same objects.
     */
    data class DataBean(
        val id: Int,
        val plateNo: String,
        var tag: Int
    )
}
