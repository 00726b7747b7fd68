/*
 * Converts between JsonArray columns and their JSON text for Room.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.JsonArray

/**
 * Stores JsonArray as JSON text.
 */
class JsonArrayTypeConverter {

    @TypeConverter
    fun stringToJsonObject(value: String?): JsonArray? {
        // Null or empty text reads back as null, not as an empty array.
        return if (value.isNullOrEmpty()) null else EkoGson.get().fromJson(value, JsonArray::class.java)
    }

    @TypeConverter
    fun jsonArrayToString(value: JsonArray?): String? {
        // A null array is stored as a null column.
        return value?.let { EkoGson.get().toJson(it) }
    }
}
