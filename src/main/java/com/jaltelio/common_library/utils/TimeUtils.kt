/*
 * Converts between Date values, formatted date-time strings and second counts for display. Each
 * method builds its own SimpleDateFormat on every call. String inputs must start with the pattern
 * that method parses, most often yyyy-MM-dd HH:mm:ss, or parsing throws. Comparisons parse both
 * strings and subtract their millisecond times. Display helpers parse a string and reformat it.
 * Duration helpers split a count of seconds into hours, minutes and seconds with division and
 * remainder.
 */
package com.jaltelio.common_library.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    private val instance: Calendar by lazy { Calendar.getInstance() }

    /**
     * 时间处理 2020-09-25 12:12:12
     */
    fun getTime(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }

    /**
     * 开始时间比结束时间小，返回true
     */
    fun isStartSmallerThanEnd(start:String,end:String):Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Equal times give a difference of zero and return false, so only a strictly earlier start
        // returns true.
        return simpleDateFormat.parse(start).time - simpleDateFormat.parse(end).time < 0
    }

    /**
     * 时间格式 2020-09-25
     */
    fun getDay(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }

    /**
     * 开始时间比结束时间小，返回true
     */
    fun isStartDaySmallerThanEnd(start:String,end:String):Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Only the date part is parsed, so two times on the same day compare as equal and return
        // false.
        return simpleDateFormat.parse(start).time - simpleDateFormat.parse(end).time < 0
    }

    /**
     * 开始时间比结束时间小，返回true （yyyy-MM-dd HH:mm）
     */
    fun isStartMinuteSmallerThanEnd(start:String,end:String):Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return simpleDateFormat.parse(start).time - simpleDateFormat.parse(end).time < 0
    }


    /**
     * 获取当前时间  2020-09-25 12:12:12
     */
    fun getCurrentTime(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
    }

    /**
     * 日期+时间 2020-09-25 12:25:25 -> 09-25
     */
    fun getDate(time: String): String {
        // Empty input returns "" before any parsing, while other text that does not start with the
        // full date-time pattern throws.
        if (time.isEmpty()) return ""
        return SimpleDateFormat("MM-dd").format(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        )
    }

    /**
     * 时间格式 2020-09-25 12:00:00 -> 12:00:00
     */
    fun getTime(time: String): String {
        if (time.isEmpty()) return ""
        return SimpleDateFormat("HH:mm:ss").format(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                time
            )
        )
    }

    /**
     * The time string is read as epoch milliseconds in decimal; null or empty gives "", and
     * non-numeric text throws NumberFormatException from toLong.
     */
    fun getTimeStr(time: String?): String {
        return if (time.isNullOrEmpty()) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time.toLong()))
    }

    /**
     * 处理时间显示
     * time 类型 2020-09-25 09:30:30
     */
    fun displayTime(time: String): String {
        if (time.isEmpty()) return ""
        var returnTime = time

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd")
        val simpleDateFormat3 = SimpleDateFormat("HH:mm")
        val date = simpleDateFormat.format(Date())
        // d1 and d2 are the midnights of the given day and of today, so their difference counts
        // whole calendar days whatever the time of day.
        val d1 = simpleDateFormat2.parse(time).time
        val d2 = simpleDateFormat2.parse(date).time
        //一天的毫秒数
        val day = 24L * 60L * 60L * 1000L
        // A time two calendar days before today gives diffDay 2 and shows a weekday name; any
        // other value than 0, 1 or 2, including negatives for future days, returns the input
        // string unchanged.
        val diffDay = (d2 / day - d1 / day).toInt()
        when (diffDay) {
            // On the same day only hour and minute are kept, so 09:30:30 becomes 09:30.
            0 -> returnTime = simpleDateFormat3.format(simpleDateFormat.parse(time))
            1 -> returnTime = "昨天"
            2 -> {
                val c: Calendar = Calendar.getInstance()
                c.setTime(simpleDateFormat.parse(time))
                returnTime = when (c.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.MONDAY -> "星期一"
                    Calendar.TUESDAY -> "星期二"
                    Calendar.WEDNESDAY -> "星期三"
                    Calendar.THURSDAY -> "星期四"
                    Calendar.FRIDAY -> "星期五"
                    Calendar.SATURDAY -> "星期六"
                    Calendar.SUNDAY -> "星期日"
                    else -> ""
                }
            }
        }
        return returnTime
    }

    fun formatDuring(duration: Long): String {
        // The duration counts seconds: 125 gives minutes 2 and seconds 5, formatted as "02 分 05
        // 秒". Minutes are not capped, so 6000 gives "100 分 00 秒".
        val minutes = duration / 60
        // Negative durations give negative parts.
        val seconds: Long = duration % 60
        var result = ""
        if (minutes < 10) {
            result += "0"
        }
        result += minutes
        result += " 分"
        if (seconds < 10) {
            result += " 0"
        } else {
            result += " "
        }
        result += seconds
        result += " 秒"
        return result
    }

    /**
     * 99 ==》01:39
     */
    fun formatDateTime(mss: Long): String {
        // mss counts seconds, and the remainder by 86400 drops whole days, so 90000 gives hours 1
        // and "01:00:00". With no hours and no minutes the result still keeps the mm:ss shape, so
        // 5 gives "00:05".
        val hours = mss % (60 * 60 * 24) / (60 * 60)
        val minutes = mss % (60 * 60) / 60
        val seconds = mss % 60
        return if (hours > 0) {
            DecimalFormat("00").format(hours) + ":" + DecimalFormat("00").format(minutes) + ":" + DecimalFormat(
                "00"
            ).format(seconds)
        } else if (minutes > 0) {
            DecimalFormat("00").format(minutes) + ":" + DecimalFormat("00").format(seconds)
        } else {

            "00:" + DecimalFormat("00").format(seconds)
        }

    }

    /**
     * 99 ==》01分39秒
     */
    fun formatDateTimeWithUnits(mss: Long): String {
        // The split is the same as in formatDateTime, but unit characters replace the colons and
        // zero leading units are dropped: 3725 gives "01时02分05秒", 65 gives "01分05秒" and 0 gives
        // "00秒".
        val hours = mss % (60 * 60 * 24) / (60 * 60)
        val minutes = mss % (60 * 60) / 60
        val seconds = mss % 60
        return if (hours > 0) {
            DecimalFormat("00").format(hours) + "时" + DecimalFormat("00").format(minutes) + "分" + DecimalFormat(
                "00"
            ).format(seconds) + "秒"
        } else if (minutes > 0) {
            DecimalFormat("00").format(minutes) + "分" + DecimalFormat("00").format(seconds) + "秒"
        } else {
            DecimalFormat("00").format(seconds) + "秒"
        }

    }
}
