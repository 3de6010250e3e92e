/*
 * Holds one route's number, name and mileage, all as non-null strings.
 */
package com.jaltelio.company_client.data.model.response

data class RouteVo(
    val mileage: String,
    val routeName: String,
    val routeNo: String
)
