package com.jaltelio.company_client.data.bean

/**
 * The data of a monitor-map reply. Each list is absent when its category was not asked for in the
 * flag, so all four may be null.
 */
data class ContentBean(
    val vehList: List<Veh>?,
    val morList: List<Mor>?,
    val siteList: List<Site>?,
    val enterpriseList: List<Enterprise>?
)
