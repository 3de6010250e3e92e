/*
 * Describes a named district with coordinates, a count and a unit price.
 */
package com.jaltelio.company_client.data.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class District(
    val border: String,
    val count: Int,
    val fullSpell: String,
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val unit_price: Int
) : Parcelable
