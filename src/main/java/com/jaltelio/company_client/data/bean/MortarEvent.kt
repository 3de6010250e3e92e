package com.jaltelio.company_client.data.bean

/**
 * EventBus message after a mortar pot moved site: id is the mortarPotId, newSiteId -1 means idle.
 */
data class MortarEvent(
    val id: Int,
    val newSiteId: Int,
    val newSiteName: String
)
