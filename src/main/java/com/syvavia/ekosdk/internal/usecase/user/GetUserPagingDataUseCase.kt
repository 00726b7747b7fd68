package com.syvavia.ekosdk.internal.usecase.user

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava3.flowable
import com.elvivik.socialcloud.sdk.core.data.user.UserModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.core.user.AmityUserSortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Flowable

/**
 * The users stored on this device (every user a post, comment, community or message brought
 * along), filtered by display name.
 */
internal class GetUserPagingDataUseCase {

    fun execute(keyword: String?, sortOption: AmityUserSortOption): Flowable<PagingData<AmityUser>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) {
            UserDatabase.get().userPagingDao().getUserPagingSource(keyword, sortOption)
        }.flowable.map { data -> data.map { UserModelMapper().map(it) } }

    companion object {
        internal const val PAGE_SIZE = 20
    }
}
