/*
 * Geofence record: a centre given by latitude and longitude plus a radius, a named Location, an
 * availability flag and string timestamps.
 */
package com.jaltelio.company_client.data.bean

data class Geofence(
    val available: Boolean,
    val created_at: String,
    val id: Int,
    val latitude: Double,
    val location: Location,
    val location_name: String,
    val longitude: Double,
    val message: String,
    val radius: Int,
    val updated_at: String
)
