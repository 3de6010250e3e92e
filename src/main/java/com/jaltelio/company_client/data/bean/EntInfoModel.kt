/*
 * Pairs one EntData with a status code, message and success flag.
 */
package com.jaltelio.company_client.data.bean

data class EntInfoModel(
    val code: Int,
    val data: EntData,
    val msg: String,
    val success: Boolean
)
