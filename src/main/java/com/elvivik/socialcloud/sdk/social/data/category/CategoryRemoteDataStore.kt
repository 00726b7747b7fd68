/*
 * Fetches one page of categories from the server and returns the raw DTO, storing nothing.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryListDto
import io.reactivex.rxjava3.core.Single

internal class CategoryRemoteDataStore {
    fun queryCategories(
        sortBy: String? = null,
        isDeleted: Boolean? = null,
        options: QueryOptionsRequestParams
    ): Single<EkoCommunityCategoryListDto> {
        // Copies limit and token out of options. sortBy and isDeleted default to null, so unless
        // the caller sets them they are left out of the request.
        return EkoApi.get(CategoryApi::class)
            .queryCategories(
                sortBy = sortBy,
                isDeleted = isDeleted,
                limit = options.limit,
                token = options.token
            )
    }
}
