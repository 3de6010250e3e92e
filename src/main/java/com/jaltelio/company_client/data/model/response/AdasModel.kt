/*
 * Wraps one page of alarms with a code, message and success flag.
 */
package com.jaltelio.company_client.data.model.response

data class AdasModel(
    val code: Int,
    val `data`: AdasData,
    val msg: String,
    val success: Boolean
)
