/*
 * Holds mileage, time and speed totals as strings, plus a list of MilesRecord entries.
 */
package com.jaltelio.company_client.data.model

data class MilesData(
    val averageSpeed: String,
    val records: List<MilesRecord>,
    val totalDrivingTime: String,
    val totalMileage: String,
    val totalStayTime: String
)
