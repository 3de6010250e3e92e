/*
 * Wraps one StatusData with a numeric code, message text and success flag.
 */
package com.jaltelio.company_client.data.model

data class UserStatusModel(
    val code: Int,
    val `data`: StatusData,
    val msg: String,
    val success: Boolean
)
