/*
 * Carries one order's details from a response, plus a rejection reason ready for display.
 */
package com.jaltelio.company_client.data.model.response

/**
 * Only contactPhone is nullable; the cube counts are strings, not numbers.
 */
data class OrderInfoData(
    val address: String,
    val buildUnit: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val contact: String,
    val contactPhone: String?,
    val createTime: String,
    val enterpriseName: String,
    val grade: Int,
    val id: Int,
    val imperviousLevel: String,
    val orderNo: String,
    val remark: String,
    val siteName: String,
    val siteId: String,
    val slump: String,
    val state: Int,
    val updateTime: String,
    val orderSignCubeCount:String,
    val orderDoneCubeCount:String,
    val orderCubeCount:String,
    val rejectReason:String,
    val type:Int,
    val togeInfor:Int,
    val requstSpecial:Int,
    val earlyStrength:String,
    val expansive:String,
    val fibre:String,
    val otherType:String,
    val refuseLap:String,
    val specialConcrete:String,
    val startInterval:String
){
    /**
     * Returns rejectReason when it has any characters; an empty one yields the fixed placeholder
     * instead, so no blank reason is shown.
     */
    fun getReason(): String {
        return rejectReason.takeIf { it.isNotEmpty() } ?: "无"
    }
}
