/*
 * User list sort orders, each with the string the api expects.
 */
package com.elvivik.socialcloud.sdk.core.user

enum class AmityUserSortOption(val apiKey: String) {
    DISPLAYNAME("displayName"),
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
