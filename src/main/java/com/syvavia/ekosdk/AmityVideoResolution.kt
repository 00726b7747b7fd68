package com.syvavia.ekosdk

/**
 * A video resolution as the content settings name it.
 */
enum class AmityVideoResolution(val apiKey: String) {
    SD_480P("480p"),
    HD_720P("720p"),
    FHD_1080P("1080p");

    companion object {
        fun enumOf(value: String?): AmityVideoResolution? = values().find { it.apiKey == value }
    }
}
