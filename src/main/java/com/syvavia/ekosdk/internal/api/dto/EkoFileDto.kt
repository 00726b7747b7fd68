package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A file as the server describes it. videoUrl is an object of urls by resolution once a video is
 * transcoded.
 */
class EkoFileDto : EkoObjectDto() {
    var fileId: String = ""
    var fileUrl: String? = null
    var type: String? = null
    var attributes: JsonObject? = null
    var status: String? = null
    var videoUrl: JsonElement? = null
}
