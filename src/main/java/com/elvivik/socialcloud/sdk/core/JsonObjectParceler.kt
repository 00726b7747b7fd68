package com.elvivik.socialcloud.sdk.core

import android.os.Parcel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.parcelize.Parceler

/**
 * Writes a JsonObject into a parcel as its JSON text; null is written as a null string.
 */
object JsonObjectParceler : Parceler<JsonObject?> {

    override fun create(parcel: Parcel): JsonObject? {
        return parcel.readString()?.let { JsonParser.parseString(it).asJsonObject }
    }

    override fun JsonObject?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}
