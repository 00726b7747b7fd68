/*
 * Whether community notifications are on, with the per-event settings.
 */
package com.elvivik.socialcloud.sdk.social.community

class AmityCommunityNotificationSettings(
    val isEnabled: Boolean,
    val events: List<AmityCommunityNotificationEvent>
)
