package com.syvavia.ekosdk.internal

/**
 * One file attached to a post as sent to the server: the uploaded file's id and the post data
 * type it is attached as (e.g. "image").
 */
data class AmityPostAttachment(
    val fileId: String,
    val type: String
)
