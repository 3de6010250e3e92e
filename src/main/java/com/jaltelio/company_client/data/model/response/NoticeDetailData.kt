/*
 * Holds the single URL returned as a notice's detail.
 */
package com.jaltelio.company_client.data.model.response

data class NoticeDetailData(
    val url: String
)
