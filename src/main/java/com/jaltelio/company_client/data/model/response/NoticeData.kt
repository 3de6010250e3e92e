/*
 * Groups notice items with a total count and an unread count.
 */
package com.jaltelio.company_client.data.model.response

data class NoticeData(
    val list: List<NoticeItem>,
    val total: Int,
    val unreadCount: Int
)
