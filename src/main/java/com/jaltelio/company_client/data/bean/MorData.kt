/*
 * Carries a mortar pot's detail record, including site and contact data, across Android components
 * as a Parcelable, and derives display values from it. writeToParcel and CREATOR.createFromParcel
 * share one field order, with Point embedded in the middle. remainCapactiy is the only string
 * allowed to stay null through that round trip. The derived members turn raw fields into capacity
 * text, map coordinates, and the remote-settings decision with its message.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.maps.model.LatLng
import com.jaltelio.common_library.utils.CommonUtils

data class MorData(
    val address: String,
    val deviceNo: String,
    val deviceServiceEndDate: String,
    val lastReceiveTime : Long,
    val linkMan : String,
    val linkPhone : String,
    val mortarPotId : Int,
    val onLine : String,
    val onLineFlag : Int,
    val platformNo : String,
    val point: Point,
    val remainCapactiy : String?,
    val selfNo : String,
    val serviceStatus : String,
    val siteName : String
) : Parcelable{

    companion object CREATOR : Parcelable.Creator<MorData> {
        override fun createFromParcel(parcel: Parcel): MorData {
            return MorData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                Point.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MorData?> {
            return arrayOfNulls(size)
        }
    }

    val remainCapacity: String get() {
        // When CommonUtils.isContainsNum accepts the raw value, it is divided by 1000 and shown
        // with two decimals plus a t suffix, e.g. "2500" gives 2.5 and then "2.50t". A null value
        // is checked and parsed as "0", while other text is returned unchanged.
        return if (CommonUtils.isContainsNum(remainCapactiy ?: "0")) {
            ((remainCapactiy ?: "0").toDouble() / 1000).let { remain ->
                String.format("%.2f", remain)
            } + "t"
        } else
            remainCapactiy ?: ""
    }

    val latLng: LatLng? get() {
        // Unlike Mor.latLng there is no 0,0 fallback: a missing or empty lat or lng gives null, so
        // callers must handle a pot without a position.
        return if (!point.lat.isNullOrEmpty() && !point.lng.isNullOrEmpty())
            LatLng((point.lat ?: "0.0").toDouble(), (point.lng ?: "0.0").toDouble())
        else
            null
    }

    fun canSetFromRemote(): Boolean {
        return onLineFlag == 1 // 是否在线
    }

    /**
     * 获取提示语句
     */
    val tip: String get() {
        // Only the exact serviceStatus text 停机 selects the arrears message. Every other value gets
        // the offline message, because onLineFlag is not consulted here.
        return if (serviceStatus == "停机") "该砂浆罐当前为欠费状态,无法进行远程设置!" else  "该砂浆罐当前为离线状态,无法进行远程设置!"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(deviceNo)
        parcel.writeString(deviceServiceEndDate)
        parcel.writeLong(lastReceiveTime)
        parcel.writeString(linkMan)
        parcel.writeString(linkPhone)
        parcel.writeInt(mortarPotId)
        parcel.writeString(onLine)
        parcel.writeInt(onLineFlag)
        parcel.writeString(platformNo)
        point.writeToParcel(parcel, 0)
        parcel.writeString(remainCapactiy)
        parcel.writeString(selfNo)
        parcel.writeString(serviceStatus)
        parcel.writeString(siteName)
    }

    override fun describeContents(): Int {
        return 0
    }
}
