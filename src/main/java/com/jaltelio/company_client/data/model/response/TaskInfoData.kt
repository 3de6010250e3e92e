/*
 * Holds one task record from a response, along with two read-only values that are recomputed from
 * its fields on every access.
 */
package com.jaltelio.company_client.data.model.response

import com.jaltelio.common_library.utils.StringUtils

/**
 * Only driverPhone is declared nullable, and reasonStr and imageList treat reason and
 * transportDocumentUrl as non-null.
 */
data class TaskInfoData(
    val buildUnit: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val costsNum: String,
    val createTime: String,
    val driverName: String,
    val driverPhone: String?,
    val fieldName: String,
    val enterpriseName: String,
    val grade: String,
    val id: Int,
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
    val openTime: String,
    val vehicleCubeWeigh: String,
    val vehicleWeigh: String,
    val reason: String,
    val signName: String,
    val signPhone: String,
    val deviceNo: String,
) {


    /**
     * An empty reason yields a fixed placeholder text, so callers never show a blank value; any
     * non-empty reason, even whitespace, is returned unchanged.
     */
    val reasonStr: String
        get() = if (reason.isEmpty()) "无" else reason
    /**
     * StringUtils.stringToList rebuilds this from transportDocumentUrl on each read, so keep the
     * result when it is used repeatedly.
     */
    val imageList: List<String>
        get() = StringUtils.stringToList(transportDocumentUrl)




}
