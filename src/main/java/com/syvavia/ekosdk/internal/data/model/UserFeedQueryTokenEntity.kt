package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import org.joda.time.DateTime

/**
 * One fetched page of a user feed: the post ids it returned and the cursors around it. isDeleted
 * is kept as text ("" when the query did not set it).
 */
@Entity(
    tableName = "user_feed_query_token",
    primaryKeys = ["userId", "sortBy", "isDeleted", "pageNumber"]
)
class UserFeedQueryTokenEntity {

    var userId: String = ""
    var sortBy: String = ""
    @JvmField
    var isDeleted: String = ""
    var pageNumber: Int = 0
    var next: String? = null
    var previous: String? = null
    var ids: MutableList<String> = mutableListOf()
    var updatedAt: DateTime? = null
}
