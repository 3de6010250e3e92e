package com.jaltelio.company_client.data.bean

/**
 * Holds only a list of plans, like SmallTruckOneBee.
 */
data class BoxTruckTwoBee(
    val plans: List<PlanXX>
)
