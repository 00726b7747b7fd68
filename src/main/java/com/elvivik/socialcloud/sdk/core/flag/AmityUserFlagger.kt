/*
 * Flags or unflags one user by id through the user flag use cases, converting each result to an
 * RxJava 2 Completable with toV2.
 */
package com.elvivik.socialcloud.sdk.core.flag

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.report.AmityFlagType
import com.syvavia.ekosdk.internal.report.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.user.FlagUserUseCase
import com.syvavia.ekosdk.internal.usecase.user.UnFlagUserUseCase

import io.reactivex.Completable

class AmityUserFlagger(private val userId: String) : AmityFlagger() {

    private fun flag(vararg flagTypes: AmityFlagType): Completable {
        return FlagUserUseCase().execute(userId, *flagTypes).toV2()
    }

    private fun unflag(vararg flagTypes: AmityFlagType): Completable {
        return UnFlagUserUseCase().execute(userId, *flagTypes).toV2()
    }

    /**
     * The public calls always pass HATE_SPEECH as the single flag type.
     */
    fun flag(): Completable = flag(AmityFlagType.HATE_SPEECH)

    fun unflag(): Completable = unflag(AmityFlagType.HATE_SPEECH)
}
