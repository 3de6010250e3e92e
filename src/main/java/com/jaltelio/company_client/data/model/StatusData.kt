/*
 * Holds one account or enterprise status record and implements Parcelable by hand. writeToParcel
 * writes the ten fields in declaration order, and the Parcel constructor reads them back in that
 * same order. CREATOR rebuilds instances through that constructor.
 */
package com.jaltelio.company_client.data.model

import android.os.Parcel
import android.os.Parcelable

data class StatusData(
    val code: String,
    val districtFullSpell: String,
    val enable: Int,
    val enterpriseType: Int,
    val isRecord: Int,
    val lat: String,
    val lng: String,
    val nickname: String,
    val zzCenterLat: String,
    val zzCenterLng: String
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order of strings and ints exactly. Each !! throws if a
     * string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(districtFullSpell)
        parcel.writeInt(enable)
        parcel.writeInt(enterpriseType)
        parcel.writeInt(isRecord)
        parcel.writeString(lat)
        parcel.writeString(lng)
        parcel.writeString(nickname)
        parcel.writeString(zzCenterLat)
        parcel.writeString(zzCenterLng)
    }

    /**
     * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StatusData> {
        override fun createFromParcel(parcel: Parcel): StatusData {
            return StatusData(parcel)
        }

        override fun newArray(size: Int): Array<StatusData?> {
            return arrayOfNulls(size)
        }
    }

}
