/*
 * Wraps a code, msg and success flag around a non-null AlarmTypeData list.
 */
package com.jaltelio.company_client.data.model.response

data class AlarmTypeModel(
    val code: Int,
    val data: List<AlarmTypeData>,
    val msg: String,
    val success: Boolean
)
