/*
 * Response wrapper with a String code, a message, a success flag and a Serializable Data list.
 */
package com.jaltelio.company_client.data.model

import java.io.Serializable

data class AdviceModel(
    val code: String,
    val data: List<Data>,
    val msg: String,
    val success: Boolean
):Serializable
