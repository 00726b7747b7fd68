/*
 * Holds optional user profile fields, so an instance can carry any subset of them.
 */
package com.talveno.android.data.models

/**
 * Every property defaults to null, so UserDto() has all fields unset; dob, sex and region are
 * plain strings with no format checks.
 */
data class UserDto(
    val firstName: String? = null,
    val lastName: String? = null,
    val username: String? = null,
    val email: String? = null,
    val dob: String? = null,
    val sex: String? = null,
    val photoId: String? = null,
    val notificationSettings: NotificationSettings? = null,
    val action: String? = null,
    val phone: String? = null,
    val hasCompletedTutorial: Boolean? = null,
    val region: String? = null,
)
