package com.jaltelio.company_client.data.model

/**
 * code is an Int here, while AdviceModel carries code as a String.
 */
data class ChannelModel(
    val code: Int,
    val data: ChannelData,
    val msg: String
)
