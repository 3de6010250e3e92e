/*
 * Has the same fields as PlanX, but as a separate type it never equals a PlanX.
 */
package com.jaltelio.company_client.data.bean

data class PlanXX(
    val amount: Int,
    val duration: Int,
    val id: Int,
    val miles: Int,
    val per_mile_price: Int,
    val per_minute_price: Int
)
