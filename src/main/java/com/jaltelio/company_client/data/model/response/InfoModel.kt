package com.jaltelio.company_client.data.model.response

/**
 * Reply of /authority/staff/current, code 1 meaning success. data is the logged-in staff account;
 * enterpriseId is the id every order-host path needs.
 */
data class InfoModel(
    val code: Int,
    val `data`: DataBean,
    val message: String
) {
    data class DataBean(
        val operId: Int,
        val nickname: String,
        val loginName: String,
        val phone: String,
        val siteId: Int,
        val siteName: String,
        val enterpriseId: Int,
        val buildUnit: String,
        val enterpriseName: String,
        val siteAddress: String
    )
}
