package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles

/**
 * Stores AmityRoles as JSON text; a null or empty column reads back as an empty AmityRoles.
 */
class EkoRolesTypeConverter {

    @TypeConverter
    fun stringToEkoRoles(value: String?): AmityRoles {
        if (value.isNullOrEmpty()) {
            return AmityRoles()
        }
        return EkoGson.get().fromJson(value, AmityRoles::class.java) ?: AmityRoles()
    }

    @TypeConverter
    fun ekoRolesToString(value: AmityRoles?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
