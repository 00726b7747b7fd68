/*
 * Flags or unflags one post, fixed at construction, through the flag and unflag use cases, and
 * converts their results to RxJava 2 Completables. Both public calls always pass SPAM as the only
 * flag type.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.report.AmityFlagType
import com.syvavia.ekosdk.internal.report.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.post.FlagPostUseCase
import com.syvavia.ekosdk.internal.usecase.post.UnFlagPostUseCase
import io.reactivex.Completable

class AmityPostFlagger internal constructor(private val postId: String) : AmityFlagger() {

    /**
     * These private vararg overloads spread however many flag types they receive into the use
     * case. The public no-argument overloads below reach them by passing SPAM.
     */
    private fun flag(vararg flagTypes: AmityFlagType): Completable {
        return FlagPostUseCase().execute(postId, *flagTypes).toV2()
    }

    private fun unflag(vararg flagTypes: AmityFlagType): Completable {
        return UnFlagPostUseCase().execute(postId, *flagTypes).toV2()
    }

    fun flag(): Completable {
        return flag(AmityFlagType.SPAM)
    }

    fun unflag(): Completable {
        return unflag(AmityFlagType.SPAM)
    }
}
