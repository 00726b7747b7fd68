/*
 * Maps a post id to the editor builder that fits the new content: text, or a list of videos,
 * images or files. Each call starts a fresh builder for the same post, so settings made on one
 * builder do not carry over to another.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.AmityFile
import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.social.AmityTextPostEditor
import com.syvavia.ekosdk.feed.edit.AmityFilePostEditor
import com.syvavia.ekosdk.feed.edit.AmityImagePostEditor
import com.syvavia.ekosdk.feed.edit.AmityVideoPostEditor

class AmityTextPostEditOption internal constructor(
    private val postId: String,
) {
    fun text(text: String?): AmityTextPostEditor.Builder {
        return AmityTextPostEditor.Builder(postId).text(text)
    }

    fun attachments(videos: List<AmityVideo>): AmityVideoPostEditor.Builder {
        return AmityVideoPostEditor.Builder(postId).attachments(videos)
    }

    @JvmName("attachmentsImages")
    fun attachments(images: List<AmityImage>): AmityImagePostEditor.Builder {
        return AmityImagePostEditor.Builder(postId).attachments(images)
    }

    @JvmName("attachmentsFiles")
    fun attachments(files: List<AmityFile>): AmityFilePostEditor.Builder {
        return AmityFilePostEditor.Builder(postId).attachments(files)
    }
}
