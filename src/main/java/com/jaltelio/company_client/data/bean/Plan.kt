/*
 * Holds a plan's amount, duration, id, name and per-mile and per-minute prices as integers.
 */
package com.jaltelio.company_client.data.bean

data class Plan(
    val amount: Int,
    val duration: Int,
    val id: Int,
    val name: String,
    val per_mile_price: Int,
    val per_minute_price: Int
)
