/*
 * Response envelope whose data payload is typed Any, so no shape is enforced.
 */
package com.jaltelio.company_client.data.bean

data class StandardModel(
    val code: Int,
    val data: Any,
    val msg: String,
    val success: Boolean
)
