/*
 * Wraps one SiteDetailData with a code, msg and success flag.
 */
package com.jaltelio.company_client.data.model.response

data class SiteDetailModel(
    val code: Int,
    val `data`: SiteDetailData,
    val msg: String,
    val success: Boolean
)
