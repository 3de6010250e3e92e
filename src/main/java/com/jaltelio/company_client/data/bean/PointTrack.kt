package com.jaltelio.company_client.data.bean

/**
 * The point of a track reply (DataTrack.point) has the same JSON key and shape as the map
 * objects' Point, so it is that class under its second name.
 */
typealias PointTrack = Point
