/*
 * Holds one behavior response: an untyped behaviors map, menu item lists, tasksForbidden strings,
 * and nullable booking codes, tutorial entries and social feeds.
 */
package com.talveno.android.data.models

data class BehaviorResponseModel(
    val behaviors: Map<String, Any>,
    val menuItems: List<GroupMenuItem>,
    val tasksForbidden: List<String>,
    val bookingCodes: List<MedicalServiceType>?,
    val healthMenuItems: List<GroupMenuItem>,
    val tasksTutorial: List<String>?,
    val socialFeeds: List<SocialFeedModel>?
)
