/*
 * Wraps a list of OrderData with an integer code and a nullable message.
 */
package com.jaltelio.company_client.data.model

data class OrderListModel(
    val code: Int,
    val list: List<OrderData>,
    val message: String?
)
