/*
 * Response envelope: a status code and message around one OrderInfoData record.
 */
package com.jaltelio.company_client.data.model.response

data class OrderInfoModel(
    val code: Int,
    val `data`: OrderInfoData,
    val message: String
)
