/*
 * Holds one vehicle record from a server response and turns its coded fields into display text.
 * Each label getter maps one raw field (yszt, type, emissionStandard or plateColor) through a
 * fixed table and returns an empty string for unlisted codes. getStateColor pairs a color with the
 * same yszt codes. The last two getters build a combined plate label and a loadable photo URL, and
 * no getter changes state.
 */
package com.jaltelio.company_client.data.model.response

import android.graphics.Color
import kotlin.text.startsWith

data class Data(
    val baiDuX: String,
    val baiDuY: String,
    val drivingLicensePhoto: String?,
    val emissionStandard: String?,
    val enterpriseId: Int,
    val id: String,
    val nickname: String,
    val ownerName: String,
    val phone: String?,
    val plateColor: String?,
    val plateNo: String,
    val selfNo: String,
    val taskId: String,
    val taskNo: String,
    val transportCapacity: String,
    val type: Int,
    val yszt: Int
) {
    fun getState():String {
        return when (yszt) {
            0 -> "待运中"
            1 -> "待装料"
            2 -> "装料中"
            3 -> "运输中"
            4 -> "卸料中"
            5 -> "返程中"
            6 -> "停运中"
            7 -> "外调中"
            else -> ""
        }
    }
    /**
     * State 3 gets its own color, and 6 and 7 share a second one. Every other value, unknown ones
     * included, uses the color of 0–2, 4 and 5.
     */
    fun getStateColor():Int{
        return when (yszt) {
            0 -> Color.parseColor("#F0A42B")
            1 -> Color.parseColor("#F0A42B")
            2 -> Color.parseColor("#F0A42B")
            3 -> Color.parseColor("#2B8EF0")
            4 -> Color.parseColor("#F0A42B")
            5 -> Color.parseColor("#F0A42B")
            6 -> Color.parseColor("#F02B50")
            7 -> Color.parseColor("#F02B50")
            else -> Color.parseColor("#F0A42B")
        }
    }
    /**
     * For example, plateNo "A123" with selfNo "7" gives "A123(7)". When both are empty, the selfNo
     * check returns the empty plateNo.
     */
    fun getVehNo():String{
        if (plateNo.isNotEmpty() && selfNo.isNotEmpty()){
            return "$plateNo($selfNo)"
        }else if(selfNo.isEmpty()){
            return plateNo
        }else if(plateNo.isEmpty()){
            return selfNo
        }
        return ""
    }

    fun getVehType():String{
        return when (type) {
            12 -> "新能源（电）-混凝土搅拌运输车"
            16 -> "新能源（氢）-混凝土搅拌运输车"
            1 -> "重型特殊结构货车"
            2 -> "混凝土搅拌运输车"
            3 -> "干混砂浆运输车"
            4 -> "散装水泥运输车"
            5 -> "小轿车"
            6 -> "面包车"
            7 -> "混凝土泵车"
            8 -> "渣土车"
            9 -> "其他"
            else -> ""
        }
    }

    fun getVehStandard():String{
        // emissionStandard is nullable, and null yields "" like any unlisted code.
        return when (emissionStandard) {
            "1" -> "国Ⅰ"
            "2" -> "国Ⅱ"
            "3" -> "国Ⅲ"
            "4" -> "国Ⅳ"
            "5" -> "国Ⅴ"
            "6" -> "国Ⅵ"
            else -> ""
        }
    }

    fun getVehColor():String{
        return when (plateColor) {
            "1" -> "蓝色"
            "2" -> "黄色"
            "3" -> "其他"
            else -> ""
        }
    }

    // Paths without an http/https scheme get "http:" prepended
    fun getDrivingLicenseUrl():String{
        // Null and empty both yield "". After this check, the compiler treats the value as
        // non-null, so startsWith can run on it.
        if(drivingLicensePhoto.isNullOrEmpty()){
            return ""
        }else if(drivingLicensePhoto.startsWith("http:") || drivingLicensePhoto.startsWith("https:")){
            return drivingLicensePhoto
        }else{
            return "http:$drivingLicensePhoto"
        }
    }
}
