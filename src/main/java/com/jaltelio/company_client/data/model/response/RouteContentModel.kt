/*
 * Response wrapper pairing a code and message with one RouteContentData.
 */
package com.jaltelio.company_client.data.model.response

data class RouteContentModel(
    val code: Int,
    val data: RouteContentData,
    val message: String
)
