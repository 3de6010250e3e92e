/*
 * Immutable value holder pairing a numeric code and message with a list of SiteOfEntData entries.
 */
package com.jaltelio.company_client.data.model.response

data class SiteOfEntModel(
    val code: Int,
    val list: List<SiteOfEntData>,
    val message: String
)
