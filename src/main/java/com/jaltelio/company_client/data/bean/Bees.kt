/*
 * Holds three nested objects under the keys junk_removal, muscle_only and truck_and_muscle.
 */
package com.jaltelio.company_client.data.bean

data class Bees(
    val junk_removal: JunkRemoval,
    val muscle_only: MuscleOnly,
    val truck_and_muscle: TruckAndMuscle
)
