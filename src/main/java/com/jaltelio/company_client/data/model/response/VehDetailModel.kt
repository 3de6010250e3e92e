/*
 * Wraps one Data value together with a code and message.
 */
package com.jaltelio.company_client.data.model.response

data class VehDetailModel(
    val code: Int,
    val data: Data,
    val message: String
)
