package com.jaltelio.company_client.data.model.response

/**
 * One page of messages.
 */
data class MessageData(
    val list: List<MessageItem>
)
