package com.jaltelio.company_client.data.bean

/**
 * Holds only a list of plans, like SmallTruckOneBee.
 */
data class CargoVanOneBee(
    val plans: List<PlanXXX>
)
