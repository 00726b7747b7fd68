package com.syvavia.ekosdk.internal.api.dto

/**
 * What a feed accepts of one content type. feedType is copied from the enclosing feed setting.
 */
class ContentSettingDto {
    var feedType: String = ""
    var contentType: String = ""
    var allowed: Boolean = false
    var transcodeConfig: TranscodeConfig? = null
    var minDurationSeconds: Int? = null
    var maxDurationSeconds: Int? = null

    class TranscodeConfig {
        var minResolution: String? = null
        var maxResolution: String? = null
    }
}
