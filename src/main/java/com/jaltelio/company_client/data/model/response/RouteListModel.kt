/*
 * Holds a page of RouteData entries plus a status code, message and counts.
 */
package com.jaltelio.company_client.data.model.response

data class RouteListModel(
    val code: Int,
    val limit: Int,
    val list: List<RouteData>,
    val message: String,
    val page: Int,
    val size: Int,
    val total: Int
)
