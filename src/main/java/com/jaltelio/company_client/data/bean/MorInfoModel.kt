/*
 * Pairs an integer code, a MorData payload, message text and a success flag.
 */
package com.jaltelio.company_client.data.bean

data class MorInfoModel(
    val code: Int,
    val `data`: MorData,
    val msg: String,
    val success: Boolean
)
