/*
 * Matches Plan's fields except that miles replaces name.
 */
package com.jaltelio.company_client.data.bean

data class PlanX(
    val amount: Int,
    val duration: Int,
    val id: Int,
    val miles: Int,
    val per_mile_price: Int,
    val per_minute_price: Int
)
