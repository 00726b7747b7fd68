package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.EkoCategoryIds

/**
 * Stores EkoCategoryIds as JSON text; a null or empty column reads back as an empty EkoCategoryIds.
 */
class EkoCategoriesTypeConverter {

    @TypeConverter
    fun stringToEkoCategories(value: String?): EkoCategoryIds {
        if (value.isNullOrEmpty()) {
            return EkoCategoryIds()
        }
        return EkoGson.get().fromJson(value, EkoCategoryIds::class.java) ?: EkoCategoryIds()
    }

    @TypeConverter
    fun ekoCategoriesToString(value: EkoCategoryIds?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
