/*
 * Wraps a code, msg and success flag around an optional AlarmFileData list.
 */
package com.jaltelio.company_client.data.model.response

data class AlarmFileModel(
    val code: Int,
    val data: List<AlarmFileData>?,
    val msg: String,
    val success: Boolean
)
