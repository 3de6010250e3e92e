/*
 * Groups text values for a fee notice, a disclaimer, a homepage title and descriptions of several
 * service plans.
 */
package com.jaltelio.company_client.data.bean

/**
 * All nine fields are non-null Strings and must each be supplied.
 */
data class Copyright(
    val client_cancellation_fee: String,
    val helper_disclaimer: String,
    val homepage_select_service_title: String,
    val servicepage_select_plan_desc_junk_removal: String,
    val servicepage_select_plan_desc_muscle_only: String,
    val servicepage_select_plan_desc_truck_muscle: String,
    val servicepage_select_plan_desc_truck_muscle_box_truck_two_bees: String,
    val servicepage_select_plan_desc_truck_muscle_cargo_van_one_bee: String,
    val servicepage_select_plan_desc_truck_muscle_small_trunk_one_bee: String
)
