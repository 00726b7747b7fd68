package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPost

object PostRepositoryHelper {

    /**
     * Joins the api keys in the given order, e.g. [IMAGE, VIDEO] gives "image,video"; an empty
     * list gives "". Used as part of a query stream key.
     */
    fun convertPostTypesToString(postTypes: List<AmityPost.DataType>): String =
        postTypes.joinToString(",") { it.apiKey }
}
