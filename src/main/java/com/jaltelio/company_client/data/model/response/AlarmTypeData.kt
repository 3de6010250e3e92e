/*
 * Alarm type record with system and type codes, names and timestamps.
 */
package com.jaltelio.company_client.data.model.response

/**
 * Only tag is a var, so it can change after construction.
 */
data class AlarmTypeData(
    val alarmSystemCode: String,
    val alarmSystemName: String?,
    val alarmSystemStr: String?,
    val alarmTypeCode: String,
    val alarmTypeName: String,
    val createTime: String?,
    val id: Int,
    var tag:Int,
    val updateTime: String?
)
