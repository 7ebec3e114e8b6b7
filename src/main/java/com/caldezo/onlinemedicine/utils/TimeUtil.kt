/*
 * Converts between millisecond timestamps and formatted date text. A new SimpleDateFormat is made
 * per call, so the default locale and time zone apply.
 */
package com.caldezo.onlinemedicine.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object TimeUtil {

    /**
     * 时间戳转日期
     */
    fun stampToDate(format: String, s: String): String {
        val simpleDateFormat = SimpleDateFormat(format)
        // Non-numeric text throws NumberFormatException, and the value is read as epoch
        // milliseconds.
        val lt = s.toLong()

        return simpleDateFormat.format(Date(lt))
    }

    /**
     * 时间转字符串
     */
    fun stampToDate(format: String, date: Date): String {
        return SimpleDateFormat(format).format(date)
    }

    /**
     * 字符串转时间戳(毫秒)
     */
    @Throws(ParseException::class)
    fun dateToStamp(format: String, s: String): String {
        val simpleDateFormat = SimpleDateFormat(format)
        val date = simpleDateFormat.parse(s)
        return (date!!.time).toString()
    }
}
