package com.jaltelio.company_client.data.model.response

/**
 * Reply of /notify/notice/getMsgUnreadCount, code 1 meaning success. data holds the two unread
 * counts the main screen keeps, DataServer.mUnReadMessageCount and mUnReadNoticeCount.
 */
data class MessageCountModel(
    val code: Int,
    val `data`: DataBean,
    val message: String
) {
    /**
     * MainActivity stores both counts but badges only unReadMessageCount; the notice count is read
     * from DataServer elsewhere.
     */
    data class DataBean(
        val unReadMessageCount: Int,
        val unReadNoticeCount: Int
    )
}
