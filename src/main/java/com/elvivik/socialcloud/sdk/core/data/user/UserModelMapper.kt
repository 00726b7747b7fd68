/*
 * Turns a stored UserEntity into the public AmityUser model by delegating to the internal
 * EkoUserMapper, created anew for each call.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper

class UserModelMapper : ModelMapper<UserEntity, AmityUser>() {

    override fun map(entity: UserEntity): AmityUser {
        return EkoUserMapper().map(entity)
    }
}
