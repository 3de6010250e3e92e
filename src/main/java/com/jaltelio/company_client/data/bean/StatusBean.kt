package com.jaltelio.company_client.data.bean

/**
 * One entry of a filter list: name is shown, status is the code sent, tag 1 marks the chosen one.
 */
data class StatusBean(
    val name: String,
    var tag: Int,
    val status: Int
)
