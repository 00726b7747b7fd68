/*
 * Handles comment events whose payload is a combined comment-and-user DTO. shouldProcessEvent
 * accepts an event only when its first comment is already stored locally. processEvent hands the
 * DTO to the comment persister, runs it on the IO scheduler and logs any error. Subclasses supply
 * the event name and may adjust the DTO first.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.social.data.comment.CommentEventPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.reflect.KClass
import timber.log.Timber

internal abstract class CommentEventListener : MqttEventListener<EkoCommentAndUserListDto>() {

    override val type: KClass<EkoCommentAndUserListDto>
        get() = EkoCommentAndUserListDto::class

    /**
     * The subscription runs in the background, so this returns before anything is stored.
     */
    override fun processEvent(dto: EkoCommentAndUserListDto) {
            CommentEventPersister()
                .persist(dto)
                .subscribeOn(Schedulers.io())
                .doOnError {
                    Timber.e(it)
                }
                .subscribe()
    }

    override fun shouldProcessEvent(dto: EkoCommentAndUserListDto): Boolean {
        // Returns false when the list is null or empty, or the first id is null; later comments
        // are never checked.
        return dto.comments?.firstOrNull()?.commentId?.let {
            CommentLocalDataStore().hasInLocal(it)
        } ?: false
    }
}
