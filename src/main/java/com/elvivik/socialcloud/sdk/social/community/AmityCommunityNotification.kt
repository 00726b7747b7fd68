/*
 * Turns notifications for one community on or off and reads their settings, each through a new use
 * case bound to the stored community id.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.GetCommunityNotificationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.UpdateCommunityNotificationUseCase
import io.reactivex.Completable
import io.reactivex.Single

class AmityCommunityNotification internal constructor(private val communityId: String) {

    /**
     * eventModifiers defaults to null and is passed through as given; disable sends false with no
     * modifiers.
     */
    fun enable(eventModifiers: List<AmityCommunityNotificationEvent.MODIFIER>? = null): Completable =
        UpdateCommunityNotificationUseCase().execute(communityId, true, eventModifiers).toV2()

    fun disable(): Completable = UpdateCommunityNotificationUseCase().execute(communityId, false).toV2()

    /**
     * Each read of this property builds a new Single; none is cached.
     */
    val settings: Single<AmityCommunityNotificationSettings>
        get() = GetCommunityNotificationUseCase().execute(communityId).toV2()
}
