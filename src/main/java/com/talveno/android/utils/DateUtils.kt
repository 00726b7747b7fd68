/*
 * Date and time helpers over java.util.Date, SimpleDateFormat and the threetenbp LocalDate types:
 * multi-pattern parsing, formatting to fixed or server patterns, and comparisons with the current
 * moment. The server date and date-time patterns come from string resources through
 * TalveNoApplication.instance, so helpers using them need the application to exist. The
 * today-with-time builders format the current date, append a time string and parse the joined
 * text. A time that fails the pattern throws ParseException to the caller.
 */
package com.talveno.android.utils

import android.text.format.DateUtils
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Patterns are tried in list order and the first successful parse wins; each failure is swallowed.
 * "5-3-24" fails every slash pattern and matches "d-M-yy". Returns null when nothing parses.
 */
fun parseAnyDate(anyDate: String): Date? {
    for (format in listOf(
        "d/M/yy", "d/M/yyyy", "d/MM/yy", "d/MM/yyyy", "d/MMM/yy", "d/MMM/yyyy",
        "dd/M/yy", "dd/M/yyyy", "dd/MM/yy", "dd/MM/yyyy", "dd/MMM/yy", "dd/MMM/yyyy",
        "d-M-yy", "d-M-yyyy", "d-MM-yy", "d-MM-yyyy", "d-MMM-yy", "d-MMM-yyyy",
        "dd-M-yy", "dd-M-yyyy", "dd-MM-yy", "dd-MM-yyyy", "dd-MMM-yy", "dd-MMM-yyyy",
        "d M yy", "d M yyyy", "d MM yy", "d MM yyyy", "d MMM yy", "d MMM yyyy",
        "dd M yy", "dd M yyyy", "dd MM yy", "dd MM yyyy", "dd MMM yy", "dd MMM yyyy"
    )) {
        try {
            val sdf = SimpleDateFormat(format, Locale.US)
            return sdf.parse(anyDate)
        } catch (_: Exception) {
        }
    }
    return null
}

fun parseAnyTime(anyTime: String): Date? {
    for (format in listOf("HH:mm", "H:mm")) {
        try {
            val sdf = SimpleDateFormat(format, Locale.US)
            return sdf.parse(anyTime)
        } catch (_: Exception) {
        }
    }
    return null
}

fun Date.isToday(): Boolean {
    return DateUtils.isToday(this.time)
}

fun Date.onlyDate(): String {
    return SimpleDateFormat(TalveNoApplication.instance.getString(
        R.string.server_date_format), Locale.US).format(this)
}

/** Same as [Date.onlyDate], in the call form many callers use. */
@JvmName("onlyDateOf")
fun onlyDate(date: Date): String = date.onlyDate()

/**
 * Exactly 24 hours before now in milliseconds, not a calendar-day step.
 */
fun yesterdayDate(): Date {
    return Date(Date().time - TimeUnit.DAYS.toMillis(1))
}

/**
 * Uses the device default locale, unlike the Locale.US helpers around it, then passes the text
 * through upperCaseFirstChar.
 */
fun Date.toStringFormat(format: String): String {
    return SimpleDateFormat(format).format(this).upperCaseFirstChar()
}

fun Date.toTrackingDateFormat(): String {
    return this.toStringFormat("yyyyMMdd")
}

fun fromStringFormat(dateString: String): Date {
    return SimpleDateFormat(TalveNoApplication.instance.getString(
        R.string.server_date_time_format), Locale.US).parse(dateString)
}

/**
 * Despite its name, mins holds milliseconds. With a window of 5 it is 300000, so a date 4 minutes
 * in the past (diff 240000) or future (diff -240000) is active. The window is inclusive at both
 * ends, and a window of zero or less always counts as active.
 */
fun Date.activeTime(timeWindowMins: Int): Boolean {
    if (timeWindowMins <= 0) {
        return true
    }
    val mins = timeWindowMins * 60 * 1000
    val absoluteDiff = Date().time - this.time
    return (absoluteDiff <= mins) && (absoluteDiff >= -mins)
}

fun LocalDateTime.activeTime(timeWindowMins: Int): Boolean {
    if (timeWindowMins <= 0) {
        return true
    }

    val now = LocalDateTime.now()
    // The range is closed, so moments exactly at either edge count as active.
    return this in now.minusMinutes(timeWindowMins.toLong())..now.plusMinutes(timeWindowMins.toLong())
}

fun LocalDateTime.passTime(): Boolean {
    return LocalDateTime.now().isAfter(this)
}

/**
 * passTime and preTime are strict, so a date equal to now is neither past nor pre.
 */
fun Date.passTime(): Boolean {
    return (Date().time - this.time) > 0
}

fun Date.preTime(): Boolean {
    return (Date().time - this.time) < 0
}

fun makeTodayDateWithTime(time: String): Date {
    // Combines today's date with the given time
    val dateFormat = SimpleDateFormat(
        TalveNoApplication.instance.getString(R.string.server_date_time_format),
        Locale.US
    )

    return dateFormat.parse(
        SimpleDateFormat(
            TalveNoApplication.instance.getString(R.string.server_date_format),
            Locale.US
        ).format(Date()) + " " + time
    )
}

/**
 * "3:45 PM" becomes today at 15:45; a missing space before the marker fails the parse.
 */
@Throws(ParseException::class)
fun makeTodayDateWithAMPMTime(time: String): Date {
    // Combines today's date with the given 12-hour time
    val dateFormat = SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US)

    return dateFormat.parse(
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
            Date()
        ) + " " + time
    )
}

/**
 * Expects a time matching the time part of the server date-time format and renders it as, for
 * example, "3:45 PM".
 */
fun toAMPMformat(time: String): String {
    val today = makeTodayDateWithTime(time)
    val dateFormat = SimpleDateFormat("h:mm a", Locale.US)
    return dateFormat.format(today)
}

fun LocalDate.toFormat(format: String): String {
    return this.format(DateTimeFormatter.ofPattern(format))
}

fun LocalTime.toAMPMFormat(): String {
    return this.format(DateTimeFormatter.ofPattern("h:mm a"))
}

/**
 * The local date-time is read in the system default zone before converting to an instant.
 */
fun LocalDateTime.toDate(): Date {
    return DateTimeUtils.toDate(
        this.atZone(
            ZoneId.systemDefault()
        ).toInstant()
    )
}

fun LocalDate.toDate(): Date {
    return this.atStartOfDay().toDate()
}

/**
 * The standard AM/PM parse is tried first; if it throws, a manual split on ':' is used.
 */
fun to24HourFormat(time: String): String {
    try {
        val date = makeTodayDateWithAMPMTime(time)
        return SimpleDateFormat("HH:mm", Locale.US).format(date)
    } catch (e: Exception) {
        //do nothing
    }

    var result = time
    try {
        // The hour is the text before the colon, the minutes are the next two characters, and any
        // remainder is checked for an AM marker. "12:10am" gives "00:10" and "3:45pm" gives
        // "15:45". A remainder with no AM marker, even an empty one, counts as afternoon, so
        // "9:05" gives "21:05". The hour is not zero-padded, so "9:05am" gives "9:05".
        val split = time.split(":")
        val hour = split[0]
        val mins = split[1].substring(0, 2)
        val secs = split[1].substring(2)
        if (secs.contains("am", ignoreCase = true) || secs.contains("AM", ignoreCase = true)
            || secs.contains("a.m.", ignoreCase = true) || secs.contains("A.M.", ignoreCase = true)
        ) {
            if (hour == "12") {
                result = "00:$mins"
            } else {
                result = "$hour:$mins"
            }
        } else {
            if (hour == "12") {
                result = "$hour:$mins"
            } else {
                result = "${hour.toInt() + 12}:$mins"
            }
        }
    } catch (e: Exception) {
        //do nothing
    }

    return result
}

fun LocalDate.getTodayDateLabel(): String {
    return this.toFormat("EEEE d MMMM").upperCaseFirstChar()
}

fun createDateFromString(stringDate: String): Date {
    return SimpleDateFormat(
        TalveNoApplication.instance.getString(R.string.server_date_format),
        Locale.US
    ).parse(stringDate)
}

fun Date.getOnlyYear(): String {
    return SimpleDateFormat("yyyy", Locale.US).format(this)
}

@Throws(ParseException::class)
fun Date.timeSinceToday(): Long {
    val dateFormat = SimpleDateFormat(
        TalveNoApplication.instance.getString(R.string.server_date_format),
        Locale.US
    )
    val today = Date()
    dateFormat.parse(dateFormat.format(today))
    // Measured from exactly 24 hours before now; the value is positive when this date is earlier
    // than that moment.
    return today.time - TimeUnit.DAYS.toMillis(1) - this.time
}

@Throws(ParseException::class)
fun Date.timeSinceYesterday(): Long {
    val dateFormat = SimpleDateFormat(
        TalveNoApplication.instance.getString(R.string.server_date_format),
        Locale.US
    )
    // The format-then-parse round trip keeps only the fields the server date format holds, so with
    // a day-only pattern this becomes local midnight yesterday. For example, yesterday at 06:00
    // gives -21600000.
    return dateFormat.parse(dateFormat.format(Date())).time - TimeUnit.DAYS.toMillis(1) - this.time
}

/**
 * Steps one calendar day at a time and counts only Monday to Friday. Friday plus 1 gives Monday,
 * and Saturday plus 1 also gives Monday. The time of day is kept, and zero or negative days return
 * the date unchanged.
 */
fun LocalDateTime.plusBusinessDays(days: Int): LocalDateTime {
    var date = this
    var remainingDays = days
    while (remainingDays > 0) {
        date = date.plusDays(1)
        if (date.dayOfWeek !in DayOfWeek.SATURDAY..DayOfWeek.SUNDAY) {
            remainingDays--
        }
    }
    return date
}
