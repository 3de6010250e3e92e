package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /vehicle/findInfoByVehicleId; every value is shown as text. An end date that is null
 * or empty hides its pass row.
 */
data class VehicleDetailModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    /**
     * Only the four end dates are nullable. Gson can still leave a missing non-null string null,
     * because it ignores Kotlin's null checks.
     */
    data class DataBean(
        val plateNo: String,
        val type: String,
        val plateColor: String,
        val emissionStandard: String,
        val netTime: String,
        val serviceDeadline: String,
        val onLine: String,
        val normalEndDate: String?,
        val yellowEndDate: String?,
        val orangeEndDate: String?,
        val redEndDate: String?
    )
}
