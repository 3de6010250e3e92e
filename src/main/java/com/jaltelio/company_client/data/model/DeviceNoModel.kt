/*
 * Response wrapper with an Int code, a message, a success flag and a DataDevice list.
 */
package com.jaltelio.company_client.data.model

data class DeviceNoModel(
    val code: Int,
    val data: List<DataDevice>,
    val msg: String,
    val success: Boolean
)
