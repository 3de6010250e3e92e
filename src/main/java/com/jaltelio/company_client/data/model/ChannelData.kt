package com.jaltelio.company_client.data.model

/**
 * Not Serializable, unlike AdviceModel, so it cannot travel in a Bundle as Serializable.
 */
data class ChannelData(
    val channelNames: String,
    val channelNumber: Int
)
