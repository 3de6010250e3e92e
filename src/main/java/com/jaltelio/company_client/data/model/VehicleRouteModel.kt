/*
 * Gson reads one page of vehicle-route assignments into these classes. success is the only renamed
 * field; the rest must match their JSON keys.
 */
package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of /lineVehicle/page: the assignments saved by /lineVehicle/save.
 */
data class VehicleRouteModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        /**
         * vehicleIds stays one string, and VehicleRouteAdapter prints it without splitting it.
         */
        data class RecordsBean(
            val id: Int,
            val siteId: Int,
            val vehicleIds: String,
            val beginTime: String,
            val endTime: String
        )
    }
}
