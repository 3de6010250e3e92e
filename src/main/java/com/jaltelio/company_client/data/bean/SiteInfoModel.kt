/*
 * Holds a response envelope: status code, message, success flag and a SiteDetailData payload.
 */
package com.jaltelio.company_client.data.bean

import com.jaltelio.company_client.data.model.response.SiteDetailData

data class SiteInfoModel(
    val code: Int,
    val `data`: SiteDetailData,
    val msg: String,
    val success: Boolean
)
