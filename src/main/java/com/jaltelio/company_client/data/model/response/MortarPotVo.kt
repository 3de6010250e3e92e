/*
 * Describes one mortar pot device; only selfNo is nullable, so it may be missing.
 */
package com.jaltelio.company_client.data.model.response

data class MortarPotVo(
    val id: Int,
    val platformNo: String,
    val selfNo: String?,
    val deviceNo: String
)
