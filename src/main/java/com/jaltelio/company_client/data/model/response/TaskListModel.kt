/*
 * Holds one page of TaskListData items, plus code, message and paging counts.
 */
package com.jaltelio.company_client.data.model.response

data class TaskListModel(
    val code: Int,
    val limit: Int,
    val list: List<TaskListData>,
    val message: String,
    val page: Int,
    val size: Int,
    val total: Int
)
