/*
 * Wraps one UnReadNoticeData with a numeric code and message text.
 */
package com.jaltelio.company_client.data.model

data class UnReadNoticeModel(
    val code: Int,
    val `data`: UnReadNoticeData,
    val message: String
)
