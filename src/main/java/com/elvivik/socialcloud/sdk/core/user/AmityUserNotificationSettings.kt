/*
 * The user's overall notification switch together with each module's own setting.
 */
package com.elvivik.socialcloud.sdk.core.user

class AmityUserNotificationSettings(
    val isEnabled: Boolean,
    val modules: List<AmityUserNotificationModule>
)
