package com.jaltelio.company_client.data.bean

/**
 * EventBus message asking a list screen to reload, e.g. "refresh_pass_list".
 */
data class MessageEvent(
    val message: String
)
