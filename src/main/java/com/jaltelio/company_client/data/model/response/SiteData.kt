/*
 * Holds SiteRecord entries and a total that is stored apart from the list's size.
 */
package com.jaltelio.company_client.data.model.response

data class SiteData(
    val records: List<SiteRecord>,
    val total: Int
)
