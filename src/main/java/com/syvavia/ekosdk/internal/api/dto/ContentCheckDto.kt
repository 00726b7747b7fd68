package com.syvavia.ekosdk.internal.api.dto

/**
 * The content settings of one feed type.
 */
class ContentCheckDto {
    var feedType: String = ""
    var contentSettings: List<ContentSettingDto> = emptyList()
}
