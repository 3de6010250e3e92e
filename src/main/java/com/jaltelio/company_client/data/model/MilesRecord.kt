/*
 * Carries begin and end coordinates, times, duration and mileage as strings; only the two address
 * fields are mutable and may be null.
 */
package com.jaltelio.company_client.data.model

data class MilesRecord(
    val beginLatitude: String,
    val beginLongitude: String,
    val beginTime: String,
    val duration: String,
    val endLatitude: String,
    val endLongitude: String,
    val endTime: String,
    val mileage: String,
    var beginAddress: String?,
    var endAddress: String?
)
