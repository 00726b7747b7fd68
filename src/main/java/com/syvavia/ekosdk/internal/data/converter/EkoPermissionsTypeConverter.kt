package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions

/**
 * Stores AmityPermissions as JSON text; a null or empty column reads back as an empty AmityPermissions.
 */
class EkoPermissionsTypeConverter {

    @TypeConverter
    fun stringToEkoPermissions(value: String?): AmityPermissions {
        if (value.isNullOrEmpty()) {
            return AmityPermissions()
        }
        return EkoGson.get().fromJson(value, AmityPermissions::class.java) ?: AmityPermissions()
    }

    @TypeConverter
    fun ekoPermissionsToString(value: AmityPermissions?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
