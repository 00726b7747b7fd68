/*
 * Converts push notification DTOs into community, channel and user notification settings.
 * Community events and user modules are filtered to known names, and each one is mapped to its own
 * subclass. Any null boolean flag becomes false, and a null event or module list becomes an empty
 * list. Both paths share mapRolesFilter to turn each entry's listen and ignore role ids into an
 * AmityRolesFilter.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.permission.AmityRolesFilter
import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationModule
import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationModuleName
import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationSettings
import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationEvent
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationEventName
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationSettings
import com.syvavia.ekosdk.internal.api.dto.EkoNotifiableEventDto
import com.syvavia.ekosdk.internal.api.dto.EkoNotifiableModuleDto
import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationEventDto
import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationModuleDto

internal class EkoPushNotificationMapper {

    private fun mapCommunityEvents(events: List<EkoNotifiableEventDto>): List<AmityCommunityNotificationEvent> =
            events.filter {
                // Events whose name resolves to UNKNOWN_EVENT are dropped here instead of failing.
                // Any other name without a case below reaches the else branch and throws
                // MALFORMED_DATA.
                AmityCommunityNotificationEventName.enumOf(it.name) != AmityCommunityNotificationEventName.UNKNOWN_EVENT
            }.map {
                // enumOf runs a second time on the same name, because the filter above does not
                // pass the resolved value along.
                when (AmityCommunityNotificationEventName.enumOf(it.name)) {
                    // Every branch builds the same shape: push and network flags default to false
                    // when null, plus the role filter.
                    AmityCommunityNotificationEventName.POST_CREATED -> AmityCommunityNotificationEvent.POST_CREATED(
                            it.isPushNotifiable ?: false,
                            it.isNetworkEnabled ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityCommunityNotificationEventName.POST_REACTED -> AmityCommunityNotificationEvent.POST_REACTED(
                            it.isPushNotifiable ?: false,
                            it.isNetworkEnabled ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityCommunityNotificationEventName.COMMENT_CREATED -> AmityCommunityNotificationEvent.COMMENT_CREATED(
                            it.isPushNotifiable ?: false,
                            it.isNetworkEnabled ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityCommunityNotificationEventName.COMMENT_REACTED -> AmityCommunityNotificationEvent.COMMENT_REACTED(
                            it.isPushNotifiable ?: false,
                            it.isNetworkEnabled ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityCommunityNotificationEventName.COMMENT_REPLIED -> AmityCommunityNotificationEvent.COMMENT_REPLIED(
                            it.isPushNotifiable ?: false,
                            it.isNetworkEnabled ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    else -> throw AmityException.create("Unrecognized notification module", null, AmityError.MALFORMED_DATA)
                }
            }

    /**
     * The top-level push flag defaults to false. A null notifiableEvents list gives an empty event
     * list.
     */
    fun mapToCommunityNotificationSettings(pushNotificationEventDto: EkoPushNotificationEventDto) =
            AmityCommunityNotificationSettings(
                    pushNotificationEventDto.isPushNotifiable ?: false,
                    pushNotificationEventDto.notifiableEvents?.let { mapCommunityEvents(it) }
                            ?: emptyList()
            )

    /**
     * Channel settings carry only the top-level push flag, and notifiableEvents is not read.
     */
    fun mapToChannelNotificationSettings(pushNotificationEventDto: EkoPushNotificationEventDto) =
            AmityChannelNotificationSettings(
                    pushNotificationEventDto.isPushNotifiable ?: false
            )

    /**
     * Same filtering as the community events, except modules carry only a push flag, with no
     * network flag. UNKNOWN_MODULE entries are dropped.
     */
    private fun mapUserEvents(events: List<EkoNotifiableModuleDto>): List<AmityUserNotificationModule> =
            events.filter {
                AmityUserNotificationModuleName.enumOf(it.moduleName) != AmityUserNotificationModuleName.UNKNOWN_MODULE
            }.map {
                when (AmityUserNotificationModuleName.enumOf(it.moduleName)) {
                    AmityUserNotificationModuleName.SOCIAL -> AmityUserNotificationModule.SOCIAL(
                            it.isPushNotifiable ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityUserNotificationModuleName.CHAT -> AmityUserNotificationModule.CHAT(
                            it.isPushNotifiable ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    AmityUserNotificationModuleName.VIDEO_STREAMING -> AmityUserNotificationModule.VIDEO_STREAMING(
                            it.isPushNotifiable ?: false,
                            mapRolesFilter(it.listenFromRoleIds, it.ignoreFromRoleIds)
                    )
                    else -> throw AmityException.create("Unrecognized notification module", null, AmityError.MALFORMED_DATA)
                }
            }

    // Included roles take precedence over excluded roles.
    private fun mapRolesFilter(includedRoles: List<String>? = null, excludedRoles: List<String>? = null): AmityRolesFilter {
        // Example: listen null and ignore [] gives All, because no roles are given on either side.
        if (includedRoles.isNullOrEmpty() && excludedRoles.isNullOrEmpty()) return AmityRolesFilter.All
        // Example: listen ["a"] and ignore ["b"] gives ONLY(["a"]), so the ignore list is
        // discarded whenever listen roles exist.
        if (!includedRoles.isNullOrEmpty()) return AmityRolesFilter.ONLY(AmityRoles(includedRoles))
        // To reach this line, excludedRoles must be non-empty, so the non-null assertion holds.
        // Example: listen [] and ignore ["b"] gives NOT(["b"]).
        return AmityRolesFilter.NOT(AmityRoles(excludedRoles!!))
    }

    /**
     * Mirrors the community path. The top-level flag defaults to false, and a null module list
     * becomes empty.
     */
    fun mapToUserNotificationSettings(pushNotificationModuleDto: EkoPushNotificationModuleDto) =
            AmityUserNotificationSettings(
                    pushNotificationModuleDto.isPushNotifiable ?: false,
                    pushNotificationModuleDto.notifiableEvents?.let { mapUserEvents(it) }
                            ?: emptyList()
            )
}
