/*
 * Describes one notice; checkNum is a var, so it can change after creation.
 */
package com.jaltelio.company_client.data.model.response

data class NoticeItem(
    var checkNum: Int,
    val id: Int,
    val publishTime: String,
    val title: String
)
