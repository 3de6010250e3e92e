/*
 * Pairs a list of TaskTimeNode entries with a code and message.
 */
package com.jaltelio.company_client.data.model.response

data class TaskTimeNodeModel(
    val code: Int,
    val list: List<TaskTimeNode>,
    val message: String
)
