package com.syvavia.ekosdk.internal.api.dto

/**
 * The network's feed settings.
 */
class ContentCheckListDto {
    var feedSettings: List<ContentCheckDto> = emptyList()
}
