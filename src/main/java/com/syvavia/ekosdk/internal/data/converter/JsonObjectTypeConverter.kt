/*
 * Converts between JsonObject columns and their JSON text for Room.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.JsonObject

/**
 * Stores JsonObject as JSON text.
 */
class JsonObjectTypeConverter {

    @TypeConverter
    fun stringToJsonObject(value: String?): JsonObject? {
        // Null or empty text reads back as null, not as an empty object.
        return if (value.isNullOrEmpty()) null else EkoGson.get().fromJson(value, JsonObject::class.java)
    }

    @TypeConverter
    fun jsonObjectToString(value: JsonObject?): String? {
        // A null object is stored as a null column.
        return value?.let { EkoGson.get().toJson(it) }
    }
}
