/*
 * Wraps one VehInfoData payload with a code, a message and a success flag.
 */
package com.jaltelio.company_client.data.bean

data class VehInfoModel(
    val code: Int,
    val data: VehInfoData,
    val msg: String,
    val success: Boolean
)
