/*
 * Pairs a list of Gps entries with one PointTrack and implements Java Serializable.
 */
package com.jaltelio.company_client.data.bean

import java.io.Serializable

data class DataTrack(
        val gpsList: List<Gps>,
        val point: PointTrack
):Serializable
