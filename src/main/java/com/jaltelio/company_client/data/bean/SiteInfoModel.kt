package com.jaltelio.company_client.data.bean

/**
 * Backticks around data escape the Kotlin soft keyword; the property name stays data for mapping.
 */
data class SiteInfoModel(
    val code: Int,
    val `data`: SiteData,
    val msg: String,
    val success: Boolean
)
