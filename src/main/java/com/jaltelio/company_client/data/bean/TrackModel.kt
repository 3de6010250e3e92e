/*
 * Response envelope carrying DataTrack, marked Serializable for Java object serialization.
 */
package com.jaltelio.company_client.data.bean

import java.io.Serializable

data class TrackModel(
    val code: Int,
    val `data`: DataTrack,
    val msg: String,
    val success: Boolean
) : Serializable
