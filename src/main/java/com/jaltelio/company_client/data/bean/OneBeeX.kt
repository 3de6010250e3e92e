/*
 * Holds a list of PlanX entries; it is not interchangeable with OneBee.
 */
package com.jaltelio.company_client.data.bean

data class OneBeeX(
    val plans: List<PlanX>
)
