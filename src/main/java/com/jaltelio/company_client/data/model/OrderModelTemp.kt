/*
 * Carries a single id, typed as String rather than OrderData's Int.
 */
package com.jaltelio.company_client.data.model

data class OrderModelTemp(
    val id: String
)
