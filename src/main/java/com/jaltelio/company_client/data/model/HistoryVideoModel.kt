/*
 * Holds a string result code, an optional data string and a message, all immutable.
 */
package com.jaltelio.company_client.data.model

data class HistoryVideoModel(
    val code: String,
    val data: String?,
    val msg: String,
)
