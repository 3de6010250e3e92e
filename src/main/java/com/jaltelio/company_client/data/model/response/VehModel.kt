/*
 * Holds one vehicle's status record as plain fields, derives display labels from some of them, and
 * lets Android pass it between components as a Parcelable. The secondary constructor reads values
 * in the order writeToParcel writes them, and CREATOR calls that constructor. Adding, removing or
 * reordering a field means changing all three places together.
 */
package com.jaltelio.company_client.data.model.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 车辆状态
 */
data class VehModel(
    val alarmStatus: String,
    val baiDuX: String,
    val baiDuY: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val drumStatus: Int,
    val enterpriseId: Int,
    val grade: String,
    val id: String,
    val location: String,
    val mileage: String,
    val mobile: String,
    val nickname: String,
    val onLine: Int,
    val plateNo: String,
    val remainingOil: String,
    val remark: String,
    val rotationDuration: String,
    val selfNo: String,
    val serviceStatus: String,
    val siteName: String,
    val speed: String,
    val stopTime: String,
    val taskNo: String,
    val transportCapacity: String,
    val type: Int,
    val updateTime: String,
    val vehicleCubeWeigh: String,
    val yszt: Int
) : Parcelable {
    /**
     * Joins plate and self numbers for display; plateNo "A1" with selfNo "7" gives "A1 | 7", only
     * one present gives that one alone, and both empty gives an empty string.
     */
    val vehNo
        get() = when {
            plateNo.isEmpty() && selfNo.isEmpty() -> ""
            plateNo.isEmpty() -> selfNo
            selfNo.isEmpty() -> plateNo
            else -> "$plateNo | $selfNo"
        }

    /**
     * Appends the cubic-metre unit, so "12" becomes "12 m³"; an empty capacity stays empty so no
     * bare unit is shown.
     */
    val count get() = if (transportCapacity.isEmpty()) "" else "$transportCapacity m³"

    /**
     * Maps the type code to a label; codes not listed here, such as 10, 11 or 13, give an empty
     * string.
     */
    val vehType
        get() = when (type) {
            1 -> "重型特殊结构货车"
            2 -> "混凝土搅拌运输车"
            3 -> "干混砂浆运输车"
            4 -> "散装水泥运输车"
            5 -> "小轿车"
            6 -> "面包车"
            7 -> "混凝土泵车"
            8 -> "渣土车"
            9 -> "其他"
            12 -> "新能源（电）-混凝土搅拌运输车"
            16 -> "新能源（氢）-混凝土搅拌运输车"
            else -> ""
        }

    //运输状态:0待运，1待装，2装中，3运输中，4卸中，5返程，6停运中 ,7外调
    val vehState
        get() = when (yszt) {
            // Any yszt outside 0 to 7 gives an empty string.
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

    /**
     * Arguments must follow the field order of writeToParcel exactly; the readInt calls sit at the
     * positions of drumStatus, enterpriseId, onLine, type and yszt. Each readString result is
     * forced with !!, so a null string in the parcel throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()) {
    }

    /**
     * Write order is the contract with the Parcel constructor; swapping two lines shifts every
     * later value into the wrong field or reads an Int where a String was written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(alarmStatus)
        parcel.writeString(baiDuX)
        parcel.writeString(baiDuY)
        parcel.writeString(construcLocation)
        parcel.writeString(construcTime)
        parcel.writeString(construcType)
        parcel.writeInt(drumStatus)
        parcel.writeInt(enterpriseId)
        parcel.writeString(grade)
        parcel.writeString(id)
        parcel.writeString(location)
        parcel.writeString(mileage)
        parcel.writeString(mobile)
        parcel.writeString(nickname)
        parcel.writeInt(onLine)
        parcel.writeString(plateNo)
        parcel.writeString(remainingOil)
        parcel.writeString(remark)
        parcel.writeString(rotationDuration)
        parcel.writeString(selfNo)
        parcel.writeString(serviceStatus)
        parcel.writeString(siteName)
        parcel.writeString(speed)
        parcel.writeString(stopTime)
        parcel.writeString(taskNo)
        parcel.writeString(transportCapacity)
        parcel.writeInt(type)
        parcel.writeString(updateTime)
        parcel.writeString(vehicleCubeWeigh)
        parcel.writeInt(yszt)
    }

    /**
     * 0 says the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the creator under the field name that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<VehModel> {
        override fun createFromParcel(parcel: Parcel): VehModel {
            return VehModel(parcel)
        }

        /**
         * Returns a null-filled array that the framework fills while unparceling.
         */
        override fun newArray(size: Int): Array<VehModel?> {
            return arrayOfNulls(size)
        }
    }
}
