/*
 * Sort order for category queries; the private api value is read through getApiKey.
 */
package com.elvivik.socialcloud.sdk.social.community

enum class AmityCommunityCategorySortOption(private val apiKey: String) {
    NAME("name"),
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated");

    fun getApiKey(): String = apiKey
}
