/*
 * Holds one pricing row with amount, duration, type and timestamps as plain fields.
 */
package com.jaltelio.company_client.data.bean

data class HaulingPricingItems(
    val amount: Int,
    val created_at: String,
    val duration: Int,
    val id: Int,
    val type: String,
    val updated_at: String
)
