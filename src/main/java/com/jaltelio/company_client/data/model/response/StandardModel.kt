/*
 * Code-and-message holder whose payload is typed Any, so readers must check or cast it.
 */
package com.jaltelio.company_client.data.model.response

data class StandardModel(
    val code: Int,
    val data: Any,
    val message: String
)
