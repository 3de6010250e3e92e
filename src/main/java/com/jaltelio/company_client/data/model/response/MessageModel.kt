package com.jaltelio.company_client.data.model.response

// 消息响应
data class MessageModel(
    val code: Int,
    val data: MessageData,
    val message: String
)
