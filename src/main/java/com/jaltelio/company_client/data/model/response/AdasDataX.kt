/*
 * One alarm with its plate, device, time, place, speed and type, all strings, with coordinates
 * too.
 */
package com.jaltelio.company_client.data.model.response

/**
 * Only driverName and phone may be null; every other field is a non-null string.
 */
data class AdasDataX(
    val alarmCarSpeed: String,
    val alarmDateTime: String,
    val alarmLocation: String,
    val alarmNumStr: String,
    val alarmTypeCode: String,
    val alarmTypeName: String,
    val deviceNo: String,
    val drivingDirection: String,
    val enterpriseName: String,
    val driverName: String?,
    val phone: String?,
    val gaoDeLatitude: String,
    val gaoDeLongitude: String,
    val id: String,
    val plateNo: String
)
