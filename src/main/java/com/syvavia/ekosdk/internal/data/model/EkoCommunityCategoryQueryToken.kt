package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import com.syvavia.ekosdk.internal.AmityPagingToken
import org.joda.time.DateTime

/**
 * One fetched page of a community category query: the category ids it returned and the cursors
 * around it.
 */
@Entity(
    tableName = "community_category_query_token",
    primaryKeys = ["sortBy", "isDeleted", "pageNumber"]
)
class EkoCommunityCategoryQueryToken : AmityPagingToken {

    @JvmField
    var sortBy: String = ""
    var isDeleted: Boolean = false
    var previous: String? = null
    override var next: String? = null
    var pageNumber: Int = 0
    var ids: List<String> = emptyList()
    var updatedAt: DateTime? = null
}
