package com.elvivik.socialcloud.sdk.socket.util

import androidx.room.TypeConverter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Stores a DateTime as an ISO-8601 string in UTC, so that string order in SQL is time order.
 */
class DateTimeTypeConverter {

    @TypeConverter
    fun stringToDateTime(value: String?): DateTime? {
        return if (value.isNullOrEmpty()) null else DateTime.parse(value)
    }

    @TypeConverter
    fun dateTimeToString(value: DateTime?): String? {
        return value?.withZone(DateTimeZone.UTC)?.toString()
    }
}
