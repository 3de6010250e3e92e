/*
 * Immutable timeline step holding state, duration, start and end strings, nickname and task
 * identifiers.
 */
package com.jaltelio.company_client.data.model.response

data class TaskTimeNode(
    val currentState: Int,
    val duration: Int,
    val endTime: String,
    val id: Int,
    val nickname: String,
    val orderNo: String,
    val startTime: String,
    val taskNo: String
)
