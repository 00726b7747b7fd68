/*
 * Reads one community's notification settings.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.core.data.notification.community.CommunityNotificationRepository
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationSettings
import io.reactivex.rxjava3.core.Single

class GetCommunityNotificationUseCase {

    /**
     * Builds a new CommunityNotificationRepository each call and returns its Single as is.
     */
    fun execute(communityId: String): Single<AmityCommunityNotificationSettings> =
        CommunityNotificationRepository().getNotificationSettings(communityId)
}
