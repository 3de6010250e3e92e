/*
 * Wraps a SiteData page with a code, msg and success flag.
 */
package com.jaltelio.company_client.data.model.response

data class SiteListModel(
    val code: Int,
    val `data`: SiteData,
    val msg: String,
    val success: Boolean
)
