/*
 * Wraps one immutable list of PlanXXXX entries under the plans field.
 */
package com.jaltelio.company_client.data.bean

data class SmallTruckOneBee(
    val plans: List<PlanXXXX>
)
