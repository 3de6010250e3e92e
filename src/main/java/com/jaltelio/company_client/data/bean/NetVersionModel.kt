/*
 * Pairs an integer code, a VersionData payload, message text and a success flag.
 */
package com.jaltelio.company_client.data.bean

data class NetVersionModel(
    val code: Int,
    val `data`: VersionData,
    val msg: String,
    val success: Boolean
)
