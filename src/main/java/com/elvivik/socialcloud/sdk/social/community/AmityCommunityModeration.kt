/*
 * Exposes role changes and bans for a single community as Completables. The community id is fixed
 * at construction. Each method forwards it, with the given user ids, to a newly created use case
 * and converts the result with toV2.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.AddRolesUseCase
import com.syvavia.ekosdk.internal.usecase.community.BanUsersCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.RemoveRolesUseCase
import com.syvavia.ekosdk.internal.usecase.community.UnBanUsersCommunityUseCase
import io.reactivex.Completable
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class AmityCommunityModeration internal constructor(private val communityId: String) {

    /**
     * Wraps the single role in a one-element list and delegates to addRoles, so both calls send
     * the same kind of request.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmitySocialClient.newCommunityRepository().moderation().addRoles()"), DeprecationLevel.WARNING)
    fun addRole(role: String, userIds: List<String>): Completable =
        addRoles(listOf(role), userIds)

    /**
     * Uses the same delegation as addRole, but calls removeRoles.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmitySocialClient.newCommunityRepository().moderation().removeRoles()"), DeprecationLevel.WARNING)
    fun removeRole(role: String, userIds: List<String>): Completable =
        removeRoles(listOf(role), userIds)

    fun addRoles(roles: List<String>, userIds: List<String>): Completable =
        AddRolesUseCase().execute(communityId, roles, userIds).toV2()

    fun removeRoles(roles: List<String>, userIds: List<String>): Completable =
        RemoveRolesUseCase().execute(communityId, roles, userIds).toV2()

    fun banUsers(userIds: List<String>): Completable =
        BanUsersCommunityUseCase().execute(communityId, userIds).toV2()

    fun unbanUsers(userIds: List<String>): Completable =
        UnBanUsersCommunityUseCase().execute(communityId, userIds).toV2()
}
