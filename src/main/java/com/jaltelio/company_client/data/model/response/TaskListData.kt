/*
 * Carries one task record as immutable values, with equality, copying and string output generated
 * by the data class.
 */
package com.jaltelio.company_client.data.model.response

/**
 * Every property is non-null with no default, so each must be supplied on construction; times,
 * counts and weights are held as String, and only id, state and siteFinishState are Int.
 */
data class TaskListData(
    val buildUnit: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val costsNum: String,
    val createTime: String,
    val driverName: String,
    val driverPhone: String,
    val fieldName: String,
    val deviceNo: String,
    val id: Int,
    val grade: String,
    val imperviousLevel: String,
    val loadTime: String,
    val orderNo: String,
    val plateNo: String,
    val remark: String,
    val selfNo: String,
    val siteAddress: String,
    val siteName: String,
    val state: Int,
    val siteFinishState: Int,
    val taskCubeCount: String,
    val taskNo: String,
    val transportDocumentUrl: String,
    val updateTime: String,
    val vehicleCubeWeigh: String,
    val vehicleWeigh: String,
    val weighType: String
)
