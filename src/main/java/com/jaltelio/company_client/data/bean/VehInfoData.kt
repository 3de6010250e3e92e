/*
 * Holds one vehicle's status snapshot and lets it pass between Android components as a Parcelable.
 * The secondary constructor reads the fields back in exactly the order writeToParcel writes them.
 * The nested Point is written and read in place within that sequence. The helper getters turn raw
 * string fields into display text, adding units or a "--" placeholder, and turn the point's string
 * coordinates into map and search coordinate types.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

data class VehInfoData(
    val address: String,
    val alarmStatus: Int,
    val alarmStatusStr: String,
    val construcLocation: String,
    val construcTime: String,
    val construcType: String,
    val deviceNo: String,
    val driverName: String,
    val deviceServiceEndDate: String,
    val direction: String,
    val drumStatus: String?,
    val duration: String,
    val grade: String,
    val isEnableVideo: Int,
    val lastReceiveTime: String?,
    val location: String,
    val mileage: String,
    val onLine: String,
    val onLineFlag: Int,
    val phone: String,
    val plateNo: String,
    val oilPercentage: String?,
    val remainingOil: String?,
    val point: Point,
    val selfNo: String?,
    val serviceStatus: String,
    val speed: String,
    val stopTime: String,
    val taskCubeCount: String?,
    val destSiteName: String,
    val destSiteAddress: String,
    val enterpriseName: String,
    val taskNo: String,
    val vehicleId: String,
    val hasTask:Int,
    val vehicleType: String,
    val acc: Int,
    val isHalt: Int,
    val loadInstall: Int,
    val loadWeight: String
) :Parcelable{
    /**
     * The field order here must match writeToParcel exactly. Any mismatch shifts every later read,
     * and each !! throws NullPointerException if a non-nullable slot reads back null.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        Point.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeInt(alarmStatus)
        parcel.writeString(alarmStatusStr)
        parcel.writeString(construcLocation)
        parcel.writeString(construcTime)
        parcel.writeString(construcType)
        parcel.writeString(deviceNo)
        parcel.writeString(driverName)
        parcel.writeString(deviceServiceEndDate)
        parcel.writeString(direction)
        parcel.writeString(drumStatus)
        parcel.writeString(duration)
        parcel.writeString(grade)
        parcel.writeInt(isEnableVideo)
        parcel.writeString(lastReceiveTime)
        parcel.writeString(location)
        parcel.writeString(mileage)
        parcel.writeString(onLine)
        parcel.writeInt(onLineFlag)
        parcel.writeString(phone)
        parcel.writeString(plateNo)
        parcel.writeString(oilPercentage)
        parcel.writeString(remainingOil)
        // Point writes its own fields inline, with no class-name header, so the constructor reads
        // it at the same position through Point.CREATOR.createFromParcel.
        point.writeToParcel(parcel, 0)
        parcel.writeString(selfNo)
        parcel.writeString(serviceStatus)
        parcel.writeString(speed)
        parcel.writeString(stopTime)
        parcel.writeString(taskCubeCount)
        parcel.writeString(destSiteName)
        parcel.writeString(destSiteAddress)
        parcel.writeString(enterpriseName)
        parcel.writeString(taskNo)
        parcel.writeString(vehicleId)
        parcel.writeInt(hasTask)
        parcel.writeString(vehicleType)
        parcel.writeInt(acc)
        parcel.writeInt(isHalt)
        parcel.writeInt(loadInstall)
        parcel.writeString(loadWeight)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * If selfNo is null or empty, only plateNo is returned. Otherwise both are joined, so "A123"
     * with "7" gives "A123 | 7".
     */
    fun getTextNo():String{
        return if (selfNo.isNullOrEmpty()){
            plateNo
        }else{
            "$plateNo | $selfNo"
        }
    }

    /**
     * A null or empty count shows "--", and "12" shows "12 m³".
     */
    fun getCubeCount():String{
        return if (taskCubeCount.isNullOrEmpty()){
            "--"
        }else{
            "$taskCubeCount m³"
        }
    }

    /**
     * Appends km/h unless speed is empty or already the "--" placeholder, which pass through
     * unchanged. For example, "60" gives "60km/h".
     */
    fun getSpeedText():String{
        return if (speed.length>0){
            if (speed!="--") "$speed"+"km/h" else speed
        }else{
            speed
        }

    }

    /**
     * Uses the same rule as getSpeedText with km, so "1200" gives "1200km" while "" and "--" are
     * returned as they are.
     */
    fun getMileText():String{
        return if (mileage.length>0){
            if (mileage!="--") "$mileage"+"km" else mileage
        }else {
            mileage
        }
    }

    fun getLatLng():LatLng{
        return if (!point.lat.isNullOrEmpty() && !point.lng.isNullOrEmpty()){
            LatLng(point.lat?.toDouble()?:0.0,point.lng?.toDouble()?:0.0)
        }else{
            LatLng(0.0,0.0)
        }
    }

    /**
     * Checks the same coordinates as getLatLng, but returns null instead of the origin when either
     * is missing, so callers must handle null.
     */
    fun getLatLngPoint():LatLonPoint?{
        return if (!point.lat.isNullOrEmpty() && !point.lng.isNullOrEmpty()){
            LatLonPoint(point.lat?.toDouble()?:0.0,point.lng?.toDouble()?:0.0)
        }else{
            null
        }
    }

    fun getLoadWeightText():String{
        // The weight shows only when loadInstall is 1 and loadWeight is non-empty. Otherwise "--"
        // is returned.
        return if (loadInstall==1 && !TextUtils.isEmpty(loadWeight)) loadWeight else "--"
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable machinery finds the static
     * creator. newArray returns an array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<VehInfoData> {
        override fun createFromParcel(parcel: Parcel): VehInfoData {
            return VehInfoData(parcel)
        }

        override fun newArray(size: Int): Array<VehInfoData?> {
            return arrayOfNulls(size)
        }
    }

}
