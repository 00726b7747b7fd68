/*
 * Server shape of a community category. isDeleted reads false when the response omits it.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject

class EkoCommunityCategoryDto : EkoObjectDto() {
    var categoryId: String = ""
    var name: String? = null
    var avatarFileId: String? = null
    var metadata: JsonObject? = null
    var isDeleted: Boolean = false
}
