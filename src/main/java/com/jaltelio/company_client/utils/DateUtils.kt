package com.jaltelio.company_client.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Dates for the track and video time range: "yyyy-MM-dd" days and "yyyy-MM-dd HH:mm" times.
 */
object DateUtils {

    private const val DAY = "yyyy-MM-dd"
    private const val MINUTE = "yyyy-MM-dd HH:mm"

    fun getCurrentTimeYmd(): String = SimpleDateFormat(DAY).format(Date())

    fun getCurrentTime(): String = SimpleDateFormat(MINUTE).format(Date())

    /** The time [hours] hours before [time], both "yyyy-MM-dd HH:mm". */
    fun getBeforeTimeH(time: String, hours: Int): String {
        val format = SimpleDateFormat(MINUTE)
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(time)!!
        calendar.add(Calendar.HOUR_OF_DAY, -hours)
        return format.format(calendar.time)
    }

    fun getYesterdayYmd(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return SimpleDateFormat(DAY).format(calendar.time)
    }
}
