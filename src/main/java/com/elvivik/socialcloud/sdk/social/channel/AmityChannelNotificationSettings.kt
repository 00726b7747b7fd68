/*
 * Holds only whether notifications are switched on for a channel.
 */
package com.elvivik.socialcloud.sdk.social.channel

class AmityChannelNotificationSettings(val isEnabled: Boolean)
