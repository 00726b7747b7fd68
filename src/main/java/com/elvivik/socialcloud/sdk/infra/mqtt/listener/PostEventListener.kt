/*
 * Base for post events. An event is accepted only when its first post is already stored locally.
 * The post event persister stores the DTO on the IO scheduler and logs any errors. Subclasses name
 * the event and can tag or replace the processing.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.social.data.post.PostEventPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.reflect.KClass
import timber.log.Timber

internal abstract class PostEventListener : MqttEventListener<EkoPostQueryDto>() {

    override val type: KClass<EkoPostQueryDto>
        get() = EkoPostQueryDto::class

    /**
     * Returns immediately; the write finishes in the background.
     */
    override fun processEvent(dto: EkoPostQueryDto) {
        PostEventPersister()
            .persist(dto)
            .subscribeOn(Schedulers.io())
            .doOnError {
                Timber.e(it)
            }
            .subscribe()
    }

    override fun shouldProcessEvent(dto: EkoPostQueryDto): Boolean {
        // False for a null or empty post list or a null id; only the first post is checked.
        return dto.posts?.firstOrNull()?.postId?.let {
            PostLocalDataStore().hasInLocal(it)
        } ?: false
    }
}
