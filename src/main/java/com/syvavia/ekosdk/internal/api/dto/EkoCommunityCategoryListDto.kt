/*
 * Maps a category page. results is read from the key categories, and token from paging.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A page of community categories.
 */
class EkoCommunityCategoryListDto {
    @SerializedName("categories")
    var results: List<EkoCommunityCategoryDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    @SerializedName("paging")
    var token: EkoPagingDto? = null
}
