package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings as a JSON array; a null column reads back as an empty list.
 */
class StringListConverter {

    @TypeConverter
    fun stringToStringList(value: String?): List<String> {
        if (value.isNullOrEmpty()) {
            return emptyList()
        }
        return EkoGson.get().fromJson(value, object : TypeToken<List<String>>() {}.type)
    }

    @TypeConverter
    fun stringListToString(value: List<String>?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
