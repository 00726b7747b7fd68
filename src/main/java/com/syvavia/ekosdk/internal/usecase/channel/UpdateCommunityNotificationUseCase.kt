/*
 * Saves a community's notification settings.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.core.data.notification.community.CommunityNotificationRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationEvent
import io.reactivex.rxjava3.core.Completable

class UpdateCommunityNotificationUseCase {

    /**
     * A null eventModifiers is sent as an empty list, so the repository never receives null. For
     * example, execute(id, true) saves the settings as enabled with no modifiers.
     */
    fun execute(
        communityId: String,
        isEnabled: Boolean,
        eventModifiers: List<AmityCommunityNotificationEvent.MODIFIER>? = null
    ): Completable =
        CommunityNotificationRepository().saveNotificationSettings(communityId, isEnabled, eventModifiers ?: emptyList())
}
