/*
 * Describes one recorded video segment with mutable isPlaying and tag fields. It formats the
 * segment's time range and file size as display strings.
 */
package com.jaltelio.company_client.data.model

import com.jaltelio.common_library.utils.CacheUtils
import java.text.SimpleDateFormat

data class VideoItem(
    var isPlaying: Boolean,
    var tag: Int,
    val avType: Int,
    val beginTime: String,
    val channelNo: Int,
    val endTime: String,
    val fileSize: Long,
    val storageType: Int,
    val streamType: Int
) {
    fun getTime(): String {
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss")
        // Prepending "20" turns a two-digit-year stamp into a full one, so 240131120000 becomes
        // 2024.01.31 12:00:00. Unparsable input throws ParseException.
        val timeBegin = timeFormat.parse("20$beginTime")
        val timeEnd = timeFormat.parse("20$endTime")
        val format = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        return "${format.format(timeBegin)}——${format.format(timeEnd)}"
    }

    fun getSize(): String {
        return CacheUtils.getFormatSize(fileSize) ?: ""
    }
}
