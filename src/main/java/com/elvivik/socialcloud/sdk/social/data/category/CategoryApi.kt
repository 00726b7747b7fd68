/*
 * Retrofit definition of the request that pages through community categories.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import androidx.annotation.Keep
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryListDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query

@Keep
internal interface CategoryApi {

    /**
     * Retrofit leaves out any query parameter that is null. With encoded = true, the bracketed
     * option names and values are sent as given, without encoding them again.
     */
    @Keep
    @GET("api/v3/community-categories")
    fun queryCategories(
        @Query("sortBy") sortBy: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null

    ): Single<EkoCommunityCategoryListDto>
}
