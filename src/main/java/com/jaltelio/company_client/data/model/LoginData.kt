/*
 * Immutable holder of one logged-in user's account, location and enterprise fields.
 */
package com.jaltelio.company_client.data.model

/**
 * Coordinates and both business numbers are nullable strings, so readers must handle their
 * absence.
 */
data class LoginData(
    val alias: String,
    val code: String,
    val districtFullSpell: String,
    val enable: Int,
    val enterpriseType: Int,
    val lat: String?,
    val lng: String?,
    val loginName: String,
    val nickname: String,
    val token: String,
    val zzCenterLat: String?,
    val zzCenterLng: String?,
    val isSaler: Boolean,
    val businessNo: String?,
    val siteBusinessNo: String?,
    val enterpriseId: Int
)
