/*
 * Wraps the repository's PagedList stream of a channel's messages and drops empty lists that
 * follow a non-empty one; every query argument is forwarded to MessageRepository in the same
 * order.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Predicate

internal class GetMessagePagedListUseCase {

    /**
     * State shared by the predicate; it starts true so a first empty list passes. It lives per
     * instance, so several execute calls on one instance share it.
     */
    private var wasEmpty = true

    private val VALID_RESULT = object : Predicate<PagedList<AmityMessage>> {
        override fun test(t: PagedList<AmityMessage>): Boolean {
            // Example: emissions of empty, [m1], empty, [m2] pass as empty, [m1], [m2]; the second
            // empty list is dropped and wasEmpty stays false.
            if (t.isEmpty() && !wasEmpty) {
                return false
            }

            wasEmpty = t.isEmpty()
            return true
        }

    }

    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?
    ): Flowable<PagedList<AmityMessage>> {
        return MessageRepository().getMessagePagedList(
            channelId,
            stackFromEnd,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type
        ).filter(VALID_RESULT)
    }

}
