/*
 * Holds one site's details plus its MortarPotVo and RouteVo lists; only baiDuX, baiDuY and
 * contactPhone may be null.
 */
package com.jaltelio.company_client.data.model.response

data class SiteDetailData(
    val address: String,
    val baiDuX: String?,
    val baiDuY: String?,
    val buildingUnit: String,
    val contactPhone: String?,
    val contacts: String,
    val id: String,
    val name: String,
    val mortarPotVos: List<MortarPotVo>,
    val routeVos: List<RouteVo>
)
