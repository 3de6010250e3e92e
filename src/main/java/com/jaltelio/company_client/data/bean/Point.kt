package com.jaltelio.company_client.data.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Map coordinates as the server sends them, strings that may be null or empty. The beans that
 * embed a Point write it inline with writeToParcel(parcel, 0) and read it back at the same position
 * with Point.CREATOR, so lat and lng must keep this order. Serializable serves DataTrack, whose point
 * is the same JSON shape (PointTrack).
 */
data class Point(
    val lat: String?,
    val lng: String?
) : Parcelable, Serializable {

    /**
     * Naming the companion CREATOR gives Point the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<Point> {
        override fun createFromParcel(parcel: Parcel): Point {
            // The read order must match writeToParcel: lat, then lng. A null string written reads
            // back as null.
            return Point(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Point?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lat)
        parcel.writeString(lng)
    }

    override fun describeContents(): Int {
        return 0
    }
}
