package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap

/**
 * Stores AmityReactionMap as JSON text; a null or empty column reads back as an empty AmityReactionMap.
 */
class EkoReactionMapConverter {

    @TypeConverter
    fun stringToStringIntMap(value: String?): AmityReactionMap {
        if (value.isNullOrEmpty()) {
            return AmityReactionMap()
        }
        return EkoGson.get().fromJson(value, AmityReactionMap::class.java) ?: AmityReactionMap()
    }

    @TypeConverter
    fun stringIntMapToString(value: AmityReactionMap?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
