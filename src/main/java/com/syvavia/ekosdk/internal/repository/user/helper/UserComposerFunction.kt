/*
 * Adapts a stored user entity to the public user model for paging: the entity is mapped to a data
 * model, then composed into the public user object.
 */
package com.syvavia.ekosdk.internal.repository.user.helper

import androidx.arch.core.util.Function

import com.elvivik.socialcloud.sdk.core.data.user.UserModelMapper
import com.elvivik.socialcloud.sdk.core.domain.user.UserComposerUseCase
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.UserEntity

@Deprecated("To be removed with PagedList")
internal class UserComposerFunction : Function<UserEntity, AmityUser> {
    override fun apply(input: UserEntity): AmityUser {
        return UserComposerUseCase().execute(UserModelMapper().map(input))
    }
}
