/*
 * Holds one vehicle's status record and lets it travel between Android components as a Parcelable.
 * It also derives three display values from the raw fields: a map position, a heading angle and an
 * integer marker-type code. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and the nested Point is read and written through its own Parcelable
 * methods.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.maps.model.LatLng
import com.jaltelio.company_client.utils.UpdateTimeUtils

data class Veh(
    val acc: String?,
    var alarmStatus: Int,
    val deviceNo: String,
    val direction: String?,
    val drumStatus: Int,
    val isHalt: Int,
    val lastReceiveTime: Long,
    val location: Int,
    val onLineFlag: Int,
    val plateNo: String,
    val point: Point,
    val selfNo: String,
    val speed: Double,
    val type: Int,
    val vehicleId: Int,
    val vehicleType: Int
) : Parcelable {
    /**
     * The non-null assertions make unmarshalling throw at once if deviceNo, plateNo or selfNo
     * comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        Point.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    // Missing coordinates yield LatLng(Double.MAX_VALUE, Double.MAX_VALUE) as an "invalid" marker.
    val latLng: LatLng get() {
        if (point.lat.isNullOrEmpty() || point.lng.isNullOrEmpty())
            return LatLng(Double.MAX_VALUE, Double.MAX_VALUE)
        return LatLng(point.lat.toDouble(), point.lng.toDouble())
    }

    // Marker icon type from halt, online, update freshness, location, speed and drum state.
    fun getMarkerType(): Int {
        // A null or empty acc counts as 0. Only ac == 1 matters later, where it gives type 7 for a
        // stopped vehicle with drumStatus 0.
        val ac = if (acc.isNullOrEmpty()) 0 else acc.toInt()
        // Checks run in priority order: halted, then offline, then the freshness result, then
        // location, then motion. Comparing strings built from Ints matches plain equality; for
        // example, isHalt 1 becomes "1".
        if ("1" == "$isHalt") return 0
        if ("0" == "$onLineFlag") return 1
        // Any comparison value other than 100 or 200 falls through to the location and motion
        // branches.
        val comparison = UpdateTimeUtils.comparison(lastReceiveTime).toInt()
        return when {
            comparison == 100 -> 1
            comparison == 200 -> 10
            "0"== "$location" -> 11
            // When moving, drumStatus -1, 0 and 1 map to 6, 5 and 4. When stopped, they map to 9,
            // 7 or 10, and 8. Any other drumStatus gives -1. For example, speed 0, drumStatus 0
            // and acc "1" give 7.
            speed>0 ->when ("$drumStatus") {
                "-1" -> 6
                "0" -> 5
                "1" -> 4
                else -> -1
            }
            else -> when (drumStatus) {
                -1 -> 9
                0 -> when (ac) {
                    1 -> 7
                    else -> 10
                }
                1 -> 8
                else -> -1
            }
        }
    }

    val directionAngle: Float get() {
        return try {
            // A null, empty or non-numeric direction yields 0F; for example, "abc" throws
            // NumberFormatException, which is caught below.
            if (null == direction||direction.isEmpty()) 0F
            else direction.toFloat()
        } catch (e: Exception) {
            0F
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(acc)
        parcel.writeInt(alarmStatus)
        parcel.writeString(deviceNo)
        parcel.writeString(direction)
        parcel.writeInt(drumStatus)
        parcel.writeInt(isHalt)
        parcel.writeLong(lastReceiveTime)
        parcel.writeInt(location)
        parcel.writeInt(onLineFlag)
        parcel.writeString(plateNo)
        // Point writes itself inline here, matching Point.CREATOR.createFromParcel in the Parcel
        // constructor.
        point.writeToParcel(parcel, 0)
        parcel.writeString(selfNo)
        parcel.writeDouble(speed)
        parcel.writeInt(type)
        parcel.writeInt(vehicleId)
        parcel.writeInt(vehicleType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android's Parcel machinery can find it when unmarshalling
     * Veh.
     */
    companion object CREATOR : Parcelable.Creator<Veh> {
        override fun createFromParcel(parcel: Parcel): Veh {
            return Veh(parcel)
        }

        override fun newArray(size: Int): Array<Veh?> {
            return arrayOfNulls(size)
        }
    }
}
