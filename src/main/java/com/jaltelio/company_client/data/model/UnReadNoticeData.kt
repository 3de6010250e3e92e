/*
 * Holds one notice as text fields and is Serializable so Java serialization can write it whole.
 */
package com.jaltelio.company_client.data.model

import java.io.Serializable

data class UnReadNoticeData(
    val attachment: String,
    val content: String,
    val id: String,
    val publishTime: String,
    val title: String
) : Serializable
