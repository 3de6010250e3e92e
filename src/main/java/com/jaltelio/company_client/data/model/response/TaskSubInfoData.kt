/*
 * Immutable record of one task entry: integer id, state, type and duration, with its times, order
 * and task numbers, name, phone and reason texts kept as strings.
 */
package com.jaltelio.company_client.data.model.response

data class TaskSubInfoData(
    val createTime: String,
    val currentState: Int,
    val duration: Int,
    val endTime: String,
    val id: Int,
    val nickName: String,
    val orderNo: String,
    val phone: String,
    val rejectReason: String,
    val reason: String,
    val remark: String,
    val startTime: String,
    val taskNo: String,
    val type: Int,
    val updateTime: String
)
