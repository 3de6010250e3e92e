/*
 * Holds one device's number, equipment number and version, plus an Int tag.
 */
package com.jaltelio.company_client.data.model

/**
 * tag is the only var, so it can change after construction.
 */
data class DataDevice(
    val deviceNo: String,
    var tag: Int,
    val equipmentNo: String,
    val version: String
)
