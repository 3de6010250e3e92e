/*
 * Carries one order's details, with counts, times and levels held as strings and only id and state
 * typed as Int.
 */
package com.jaltelio.company_client.data.model

/**
 * Every field is read-only, so changed values need copy().
 */
data class OrderData(
    val address: String,
    val buildUnit: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val contact: String,
    val contactPhone: String,
    val createTime: String,
    val grade: String,
    val id: Int,
    val imperviousLevel: String,
    val orderCubeCount: String,
    val orderDoneCubeCount: String,
    val orderNo: String,
    val orderSignCubeCount: String,
    val remark: String,
    val siteName: String,
    val slump: String,
    val state: Int,
    val countTask: String
)
