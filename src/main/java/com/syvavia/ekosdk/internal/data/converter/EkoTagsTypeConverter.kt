package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.elvivik.socialcloud.sdk.core.AmityTags

/**
 * Stores AmityTags as JSON text; a null or empty column reads back as an empty AmityTags.
 */
class EkoTagsTypeConverter {

    @TypeConverter
    fun stringToEkoTags(value: String?): AmityTags {
        if (value.isNullOrEmpty()) {
            return AmityTags()
        }
        return EkoGson.get().fromJson(value, AmityTags::class.java) ?: AmityTags()
    }

    @TypeConverter
    fun ekoTagsToString(value: AmityTags?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
