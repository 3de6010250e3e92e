/*
 * Pairs a type string with a list of coordinates as Double values.
 */
package com.jaltelio.company_client.data.bean

data class Location(
    val coordinates: List<Double>,
    val type: String
)
