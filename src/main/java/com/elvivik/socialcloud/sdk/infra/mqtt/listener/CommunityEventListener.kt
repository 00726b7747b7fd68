/*
 * Handles community events carrying a community list DTO. Events are accepted only when the first
 * community already exists locally. Accepted DTOs go to the community query persister on the IO
 * scheduler, and errors are logged. Subclasses give the event name and can patch the DTO before
 * persisting.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.social.data.community.CommunityLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.syvavia.ekosdk.internal.api.dto.CommunityListDto
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.reflect.KClass
import timber.log.Timber

internal abstract class CommunityEventListener : MqttEventListener<CommunityListDto>() {

    override val type: KClass<CommunityListDto>
        get() = CommunityListDto::class

    /**
     * Subscription is asynchronous; the caller gets no result or error back.
     */
    override fun processEvent(dto: CommunityListDto) {
        CommunityQueryPersister()
            .persist(dto)
            .subscribeOn(Schedulers.io())
            .doOnError {
                Timber.e(it)
            }
            .subscribe()
    }

    override fun shouldProcessEvent(dto: CommunityListDto): Boolean {
        // False for a null or empty list or a null id; only the first community decides.
        return dto.communities?.firstOrNull()?.communityId?.let {
            CommunityLocalDataStore().hasInLocal(it)
        } ?: false
    }
}
