/*
 * Wraps a non-null LoginData with an integer code, a message and a success flag.
 */
package com.jaltelio.company_client.data.model

data class LoginModel(
    val code: Int,
    val data: LoginData,
    val msg: String,
    val success: Boolean
)
