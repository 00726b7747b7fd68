/*
 * Handles "post.deleted" by hard-deleting each listed post from local storage instead of
 * persisting the DTO.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import io.reactivex.rxjava3.schedulers.Schedulers

internal class PostDeleted : PostEventListener() {

    override val eventName: String
        get() = "post.deleted"

    override fun processEvent(dto: EkoPostQueryDto) {
        // An empty list does nothing. Each deletion is subscribed separately on IO, and no errors
        // are logged.
        dto.posts.forEach {
             // A new data store instance is created for every post.
             PostLocalDataStore().hardDelete(it.postId)
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}
