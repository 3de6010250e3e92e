/*
 * Groups one BoxTruckTwoBee, one CargoVanOneBee and one SmallTruckOneBee value into a single
 * immutable record.
 */
package com.jaltelio.company_client.data.bean

data class TruckAndMuscle(
    val box_truck_two_bee: BoxTruckTwoBee,
    val cargo_van_one_bee: CargoVanOneBee,
    val small_truck_one_bee: SmallTruckOneBee
)
