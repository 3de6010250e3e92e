/*
 * Wraps one ContractData with an integer code and a message.
 */
package com.jaltelio.company_client.data.model.response

data class ContractInfoModel(
    val code: Int,
    val `data`: ContractData,
    val message: String
)
