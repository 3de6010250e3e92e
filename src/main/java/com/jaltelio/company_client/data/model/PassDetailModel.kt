/*
 * Gson model of a pass application's status, with the vehicles and site contracts listed in it.
 */
package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /gatePass/detail. applyState 0 pending, 1 approved, 2 rejected; once approved, isPass
 * "0" awaits the certificate and "1" has it.
 */
data class PassDetailModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    /**
     * Only approveNum and rejectedReason are typed nullable. Gson still stores null in any other
     * field whose key is missing, despite its Kotlin type.
     */
    data class DataBean(
        val applyState: Int,
        val isPass: String,
        val approveNum: String?,
        val rejectedReason: String?,
        val submitTime: String,
        val type: String,
        val contacts: String,
        val contactPhone: String,
        val runningRoute: String,
        val vehicleList: List<VehicleListBean>,
        val contractList: List<ContractListBean>
    ) {
        /**
         * Each vehicle carries only its plate number.
         */
        data class VehicleListBean(
            val plateNo: String
        )

        /**
         * picture holds the contract's images as strings, in the order the server sends them.
         */
        data class ContractListBean(
            val textNo: String,
            val prjName: String,
            val picture: List<String>
        )
    }
}
