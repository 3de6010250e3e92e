package com.jaltelio.company_client.data.bean

/**
 * Same six Int fields as PlanXXX.
 */
data class PlanXXXX(
    val amount: Int,
    val duration: Int,
    val id: Int,
    val miles: Int,
    val per_mile_price: Int,
    val per_minute_price: Int
)
