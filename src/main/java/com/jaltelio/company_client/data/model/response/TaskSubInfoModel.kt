/*
 * Wraps a single TaskSubInfoData together with a code and message.
 */
package com.jaltelio.company_client.data.model.response

data class TaskSubInfoModel(
    val code: Int,
    val data: TaskSubInfoData,
    val message: String
)
