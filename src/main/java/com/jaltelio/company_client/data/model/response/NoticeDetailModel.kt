/*
 * Wraps notice detail data together with a response code and message.
 */
package com.jaltelio.company_client.data.model.response

data class NoticeDetailModel(
    val code: Int,
    val data: NoticeDetailData,
    val message: String
)
