package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.google.gson.JsonObject

/**
 * Entry point for sending into one channel. Every builder it returns already carries channelId and
 * parentId, with parentId passed through unchanged, null included. The setters for these are
 * internal, so callers outside the module cannot change them afterwards. Each call returns a new
 * builder, so one selector can start several messages.
 */
class AmityMessageCreateTypeSelector(
        private val channelId: String,
        private val parentId: String?
) {
    /**
     * Creates a builder for a text message.
     *
     * Returns a builder instance that can be used to construct an [AmityTextMessageCreator] with
     * the specified text content.
     *
     * @param text The content of the text message.
     * @return An [AmityTextMessageCreator.Builder] instance.
     */
    fun text(text: String) =
            AmityTextMessageCreator.Builder().channelId(channelId).parentId(parentId).text(text)

    /**
     * Creates a builder for a file message.
     *
     * Returns a builder instance that can be used to construct an [AmityFileMessageCreator] with
     * the specified URI for the file.
     *
     * @param uri The URI of the file to be sent.
     * @return An [AmityFileMessageCreator.Builder] instance.
     */
    fun file(uri: Uri) =
            AmityFileMessageCreator.Builder().channelId(channelId).parentId(parentId).uri(uri)

    /**
     * Creates a builder for an image message.
     *
     * Returns a builder instance that can be used to construct an [AmityImageMessageCreator] with
     * the specified URI for the image.
     *
     * @param uri The URI of the image to be sent.
     * @return An [AmityImageMessageCreator.Builder] instance.
     */
    fun image(uri: Uri) =
            AmityImageMessageCreator.Builder().channelId(channelId).parentId(parentId).uri(uri)

    /**
     * Creates a builder for an audio message.
     *
     * Returns a builder instance that can be used to construct an [AmityAudioMessageCreator] with
     * the specified URI for the audio file.
     *
     * @param uri The URI of the audio file to be sent.
     * @return An [AmityAudioMessageCreator.Builder] instance.
     */
    fun audio(uri: Uri) =
            AmityAudioMessageCreator.Builder().channelId(channelId).parentId(parentId).uri(uri)

    /**
     * Creates a builder for a video message.
     *
     * Returns a builder instance that can be used to construct an [AmityVideoMessageCreator] with
     * the specified URI for the video.
     *
     * @param uri The URI of the video to be sent.
     * @return An [AmityVideoMessageCreator.Builder] instance.
     */
    fun video(uri: Uri) =
            AmityVideoMessageCreator.Builder().channelId(channelId).parentId(parentId).uri(uri)

    /**
     * Creates a builder for a custom message.
     *
     * Returns a builder instance that can be used to construct an [AmityCustomMessageCreator] with
     * the specified JSON data.
     *
     * @param data The custom data to be sent as a JSON object.
     * @return An [AmityCustomMessageCreator.Builder] instance.
     */
    fun custom(data: JsonObject) =
            AmityCustomMessageCreator.Builder().channelId(channelId).parentId(parentId).data(data)
}
