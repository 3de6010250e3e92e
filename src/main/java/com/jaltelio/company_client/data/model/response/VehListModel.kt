/*
 * Holds a response's code, its list of VehModel entries and its message.
 */
package com.jaltelio.company_client.data.model.response

data class VehListModel(
        val code: Int,
        val list: List<VehModel>,
        val message: String
)
