package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.reflect.TypeToken
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto

/**
 * Stores a list of mentionees as JSON text; a null column reads back as an empty list.
 */
class MentioneesConverter {

    @TypeConverter
    fun jsonToMentionees(value: String?): List<EkoMentioneesDto> {
        if (value.isNullOrEmpty()) {
            return emptyList()
        }
        return EkoGson.get().fromJson(value, object : TypeToken<List<EkoMentioneesDto>>() {}.type)
    }

    @TypeConverter
    fun mentioneesToJson(value: List<EkoMentioneesDto>?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
