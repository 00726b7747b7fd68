/*
 * Converts a global-feed socket response into a post query DTO and stores the feed's order locally
 * before mapping posts and users. A first page clears the stored order, and then each post gets a
 * rank that continues the stored sequence, so later pages are added after earlier ones.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoPostAndUserMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.GlobalPostEntity

internal class GlobalPostQueryConverter : ResponseConverter<EkoPostQueryDto> {

    override fun convert(response: SocketResponse): EkoPostQueryDto {
        val postQuery = response.getData(EkoPostQueryDto::class.java)
        // Clearing must come before ranking, so that a first page's ranks count from the table as
        // it is after the delete.
        invalidateCache(postQuery)
        assignRank(postQuery)
        EkoPostAndUserMapper.MAPPER.map(postQuery)
        return postQuery
    }

    // A first page (no previous token) replaces the cached global feed
    private fun invalidateCache(dto: EkoPostQueryDto) {
        if (dto.paging?.previous == null) {
            UserDatabase.get().globalPostDao().deleteAll()
        }
    }

    // Ranks continue after the highest rank already stored
    private fun assignRank(dto: EkoPostQueryDto) {
        val dao = UserDatabase.get().globalPostDao()
        val lastRank = dao.highestRank
        val globalPostEntities = dto.posts.mapIndexed { index, postDto ->
            GlobalPostEntity().also {
                it.postId = postDto.postId
                // Every entity gets page number 1, whichever page it came from.
                it.pageNumber = 1
                // With a highest stored rank of 20 and three posts, the ranks are 21, 22 and 23.
                it.rank = lastRank + index + 1
            }
        }
        dao.insert(globalPostEntities)
    }
}
