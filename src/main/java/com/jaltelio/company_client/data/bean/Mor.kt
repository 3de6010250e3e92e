/*
 * Holds one mortar pot's status for the map and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field order, with the
 * nested Point written and read in the middle of the stream. latLng turns Point's text coordinates
 * into an AMap LatLng, and getMarkerType folds several status flags into one marker code.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.maps.model.LatLng

data class Mor(
    val alarmRemainNum: Double,
    val deviceNo: String,
    val  isHalt: Int,
    val lastReceiveTime: Long,
    val location: Int,
    val mortarPotId: Int,
    val motorStatus: Int,
    val onLineFlag: Int,
    val platformNo: String,
    val point: Point,
    val remainCapacity : Double,
    val selfNO : String,
    val  serviceStatus : String
): Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each string read is asserted
     * non-null, so a parcel holding a null string throws here.
     */
    companion object CREATOR : Parcelable.Creator<Mor> {
        override fun createFromParcel(parcel: Parcel): Mor {
            return Mor(
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                Point.CREATOR.createFromParcel(parcel),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Mor?> {
            return arrayOfNulls(size)
        }
    }

    val latLng: LatLng get() {
        // A null or empty lat or lng falls back to 0.0, so a pot without coordinates is placed at
        // 0,0 rather than skipped.
        val latitude = point.lat?.toDoubleOrNull() ?: 0.0
        val longitude = point.lng?.toDoubleOrNull() ?: 0.0
        return LatLng(latitude, longitude)
    }

    //0：已停机、2：正常、3：离线、4：预警、5：故障、6：紧急
    fun getMarkerType(): Int {
        // The first matching branch wins, so halted beats offline, offline beats low capacity, and
        // so on. For example, isHalt 0, onLineFlag 1 and remainCapacity 20 below alarmRemainNum 50
        // yield 4 even when motorStatus is 1.
        return when {
            isHalt == 1 -> 0
            onLineFlag == 0 -> 3
            remainCapacity < alarmRemainNum -> 4
            motorStatus == 1 -> 6
            location == 0 -> 5
            else -> 2
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(alarmRemainNum)
        parcel.writeString(deviceNo)
        parcel.writeInt(isHalt)
        parcel.writeLong(lastReceiveTime)
        parcel.writeInt(location)
        parcel.writeInt(mortarPotId)
        parcel.writeInt(motorStatus)
        parcel.writeInt(onLineFlag)
        parcel.writeString(platformNo)
        point.writeToParcel(parcel, 0)
        parcel.writeDouble(remainCapacity)
        parcel.writeString(selfNO)
        parcel.writeString(serviceStatus)
    }

    override fun describeContents(): Int {
        return 0
    }
}
