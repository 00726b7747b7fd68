/*
 * Holds the options of a message query and turns them into a result stream. The Builder collects
 * options over defaults, and build() fixes them into an immutable query. query() and
 * getPagingData() each hand the options to a use case and convert its result with toV2 into the
 * RxJava 2 Flowable they return.
 */
package com.elvivik.socialcloud.sdk.chat.message

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.GetMessagePagedListUseCase
import com.syvavia.ekosdk.internal.usecase.message.GetMessagePagingDataUseCase
import io.reactivex.Flowable

/**
 * Messages of a channel (or the replies to one message), oldest first unless stackFromEnd.
 */
class AmityMessageQuery private constructor(
    private val channelId: String,
    private val parentId: String?,
    private val isFilterByParentId: Boolean,
    private val isDeleted: Boolean?,
    private val stackFromEnd: Boolean,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val type: AmityMessage.DataType?
) {
    /**
     * The two use cases take the same options in different argument orders, so keep each order
     * when a signature changes.
     */
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityMessage>> =
        GetMessagePagedListUseCase().execute(
            channelId, stackFromEnd, parentId, isFilterByParentId, isDeleted, includingTags, excludingTags, type
        ).toV2()

    fun getPagingData(): Flowable<PagingData<AmityMessage>> =
        GetMessagePagingDataUseCase().execute(
            channelId, parentId, includingTags, excludingTags, isFilterByParentId, isDeleted, stackFromEnd, type
        ).toV2()

    class Builder internal constructor() {
        // lateinit: build() throws if channelId() was never called.
        private lateinit var channelId: String
        private var parentId: String? = null
        private var isFilterByParentId = false
        private var isDeleted: Boolean? = null
        private var stackFromEnd = true
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()
        private var type: AmityMessage.DataType? = null

        internal fun channelId(channelId: String): Builder = apply { this.channelId = channelId }

        /**
         * Only the replies to the given message (null: only messages that reply to none).
         */
        fun parentId(parentId: String?): Builder = apply {
            this.parentId = parentId
            // The flag is only ever switched on. Once parentId() is called, even with null, the
            // query filters by parent.
            this.isFilterByParentId = true
        }

        // includeDeleted(true) stores null, which applies no deletion filter;
        // includeDeleted(false) stores false. The default null keeps deleted messages in.
        fun includeDeleted(includeDeleted: Boolean): Builder = apply { this.isDeleted = if (includeDeleted) null else false }

        fun stackFromEnd(stackFromEnd: Boolean): Builder = apply { this.stackFromEnd = stackFromEnd }

        fun includingTags(tags: AmityTags): Builder = apply { this.includingTags = tags }

        fun excludingTags(tags: AmityTags): Builder = apply { this.excludingTags = tags }

        // Only one type can be set; a later call replaces it, and nothing resets it to null.
        fun type(type: AmityMessage.DataType): Builder = apply { this.type = type }

        fun build(): AmityMessageQuery = AmityMessageQuery(
            channelId, parentId, isFilterByParentId, isDeleted, stackFromEnd, includingTags, excludingTags, type
        )
    }
}
