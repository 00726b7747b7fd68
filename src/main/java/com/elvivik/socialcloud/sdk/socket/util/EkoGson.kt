package com.elvivik.socialcloud.sdk.socket.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime

/**
 * The one Gson the SDK uses for the network and for JSON stored in the database. Dates travel as
 * ISO-8601 strings.
 */
object EkoGson {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, DateTimeAdapter().nullSafe())
        .create()

    @JvmStatic
    fun get(): Gson = gson

    private class DateTimeAdapter : TypeAdapter<DateTime>() {
        private val converter = DateTimeTypeConverter()

        override fun write(out: JsonWriter, value: DateTime?) {
            out.value(converter.dateTimeToString(value))
        }

        override fun read(reader: JsonReader): DateTime? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return converter.stringToDateTime(reader.nextString())
        }
    }
}
