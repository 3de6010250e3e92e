/*
 * Wraps a non-null MilesData with an integer code, a message and a success flag.
 */
package com.jaltelio.company_client.data.model

data class MilesModel(
    val code: Int,
    val data: MilesData,
    val msg: String,
    val success: Boolean
)
