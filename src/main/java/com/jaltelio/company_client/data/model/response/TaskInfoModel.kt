/*
 * Holds a response envelope: an integer code and a message alongside one TaskInfoData payload.
 */
package com.jaltelio.company_client.data.model.response

data class TaskInfoModel(
    val code: Int,
    val data: TaskInfoData,
    val message: String
)
