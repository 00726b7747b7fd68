/*
 * Builds upload FileProperties from a file entity by serializing it to JSON with EkoGson and
 * reading size, name and mimeType from its "attributes" object. A null entity gives null, and
 * missing fields default to 0 or "". The full JSON tree is kept as fileResponse, and the Uri is
 * Uri.EMPTY.
 */
package com.syvavia.ekosdk.internal.mapper

import android.net.Uri
import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal class AmityFilePropertiesMapper {
    fun map(data: EkoFileEntity?): FileProperties? =
            data?.let {
                val jsonElement: JsonElement = JsonParser.parseString(EkoGson.get().toJson(data))
                val json: JsonObject? = jsonElement.takeIf { !it.isJsonNull }?.asJsonObject?.getAsJsonObject("attributes")
                FileProperties(
                        Uri.EMPTY,
                        size = json?.get("size")?.asLong ?: 0,
                        name = json?.get("name")?.asString ?: "",
                        mimeType = json?.get("mimeType")?.asString ?: "",
                        fileResponse = jsonElement
                )
            }
}
