package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /mortarpot/detail. state 1 online, 2 offline, 3 arrears. The two week charts are read
 * even on failure, so data and its lists must always be sent.
 */
data class MortarDetailModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: DataBean
) {
    /**
     * Coordinates and capacities arrive as strings. Numeric use needs a parse, which throws on an
     * empty value.
     */
    data class DataBean(
        val mortarNo: String,
        val address: String,
        val maxCapacity: String,
        val remainCapacity: String,
        val siteName: String,
        val netTime: String,
        val serviceEndDate: String,
        val siteId: Int,
        val state: Int,
        val deviceNo: String,
        val latitude: String,
        val longitude: String,
        val usageAmount: List<UsageAmountBean>,
        val chargeAmount: List<ChargeAmountBean>
    ) {
        /**
         * value is a string, so charting it means parsing each point.
         */
        data class UsageAmountBean(
            val name: String,
            val value: String
        )

        /**
         * Same name/value shape as UsageAmountBean.
         */
        data class ChargeAmountBean(
            val name: String,
            val value: String
        )
    }
}
