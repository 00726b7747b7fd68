/*
 * Sends community membership requests to the api through a Retrofit interface. Write methods wrap
 * their id lists in a JSON body built by body() and return the server's CommunityListQueryDto
 * unchanged. The query methods pass filters as query parameters along with paging options. A new
 * api proxy is fetched from EkoApi on every call.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Community membership calls. Every write answers with the changed communities and memberships,
 * which the repository persists.
 */
internal class CommunityMembershipRemoteDataStore {

    fun addUsers(communityId: String, userIds: List<String>): Single<CommunityListQueryDto> {
        // The body has one field, for users u1 and u2 giving {"userIds":["u1","u2"]}.
        return api().addUsers(communityId, body("userIds" to userIds))
    }

    fun removeUsers(communityId: String, userIds: List<String>): Single<CommunityListQueryDto> {
        return api().removeUsers(communityId, body("userIds" to userIds))
    }

    fun addRoles(communityId: String, roles: List<String>, userIds: List<String>): Single<CommunityListQueryDto> {
        // The body carries both arrays; for roles ["moderator"] and users ["u1"] it gives
        // {"roles":["moderator"],"userIds":["u1"]}.
        return api().addRoles(communityId, body("roles" to roles, "userIds" to userIds))
    }

    fun removeRoles(communityId: String, roles: List<String>, userIds: List<String>): Single<CommunityListQueryDto> {
        return api().removeRoles(communityId, body("roles" to roles, "userIds" to userIds))
    }

    fun banUsers(communityId: String, userIds: List<String>): Single<CommunityListQueryDto> {
        return api().banUsers(communityId, body("userIds" to userIds))
    }

    fun unbanUsers(communityId: String, userIds: List<String>): Single<CommunityListQueryDto> {
        return api().unbanUsers(communityId, body("userIds" to userIds))
    }

    fun queryCommunityUsers(
        communityId: String,
        memberships: List<String>?,
        roles: List<String>?,
        sortBy: String?,
        keyword: String?,
        options: QueryOptionsRequestParams
    ): Single<CommunityListQueryDto> {
        // An empty roles list or an empty keyword becomes null, and Retrofit leaves out null query
        // parameters, so empty filters send no roles[] or search at all. memberships is sent as
        // given, and limit and token come from options.
        return api().queryCommunityUsers(
            communityId, memberships, roles?.takeIf { it.isNotEmpty() }, sortBy, keyword?.takeIf { it.isNotEmpty() },
            options.limit, options.token
        )
    }

    fun searchCommunityUsers(
        communityId: String,
        keyword: String?,
        filters: List<String>?,
        roles: List<String>?,
        options: QueryOptionsRequestParams
    ): Single<CommunityListQueryDto> {
        // A search is the same GET with no sortBy, where the filters serve as the memberships.
        return queryCommunityUsers(communityId, filters, roles, null, keyword, options)
    }

    /**
     * Each pair becomes a JSON array of strings under its name; a repeated name replaces the
     * earlier array, since JsonObject.add overwrites.
     */
    private fun body(vararg fields: Pair<String, List<String>>): JsonObject {
        val json = JsonObject()
        fields.forEach { (name, values) ->
            json.add(name, com.google.gson.JsonArray().apply { values.forEach { add(it) } })
        }
        return json
    }

    private fun api() = EkoApi.get<CommunityMembershipApi>()
}

internal interface CommunityMembershipApi {

    @POST("api/v3/communities/{communityId}/users")
    fun addUsers(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    /**
     * Retrofit's DELETE annotation allows no body, so the generic HTTP form with hasBody is used
     * to send the ids.
     */
    @HTTP(method = "DELETE", path = "api/v3/communities/{communityId}/users", hasBody = true)
    fun removeUsers(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    @POST("api/v3/communities/{communityId}/users/roles")
    fun addRoles(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    @HTTP(method = "DELETE", path = "api/v3/communities/{communityId}/users/roles", hasBody = true)
    fun removeRoles(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    @PUT("api/v3/communities/{communityId}/users/ban")
    fun banUsers(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    @PUT("api/v3/communities/{communityId}/users/unban")
    fun unbanUsers(@Path("communityId") communityId: String, @Body body: JsonObject): Single<CommunityListQueryDto>

    /**
     * encoded = true tells Retrofit the name and value are already encoded, so options[limit] and
     * options[token] go out as written.
     */
    @GET("api/v3/communities/{communityId}/users")
    fun queryCommunityUsers(
        @Path("communityId") communityId: String,
        @Query("memberships[]") memberships: List<String>?,
        @Query("roles[]") roles: List<String>?,
        @Query("sortBy") sortBy: String?,
        @Query("search") keyword: String?,
        @Query(value = "options[limit]", encoded = true) limit: Int?,
        @Query(value = "options[token]", encoded = true) token: String?
    ): Single<CommunityListQueryDto>
}
