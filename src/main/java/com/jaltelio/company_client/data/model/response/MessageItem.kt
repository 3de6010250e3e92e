package com.jaltelio.company_client.data.model.response

/**
 * One message. readState 0 is unread and is set to 1 locally when tapped; for type 25 remark is
 * the order number, for type 26 the task number.
 */
data class MessageItem(
    val id: String,
    val type: Int,
    var readState: Int,
    val content: String,
    val date: String,
    val remark: String
)
