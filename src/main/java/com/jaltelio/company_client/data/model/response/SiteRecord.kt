/*
 * Immutable value type for a site, holding address, building unit, id and name strings.
 */
package com.jaltelio.company_client.data.model.response

data class SiteRecord(
    val address: String,
    val buildingUnit: String,
    val id: String,
    val name: String
)
