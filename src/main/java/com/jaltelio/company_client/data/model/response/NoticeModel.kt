package com.jaltelio.company_client.data.model.response

// 公告列表
data class NoticeModel(
    val code: Int,
    val data: NoticeData,
    val message: String
)
