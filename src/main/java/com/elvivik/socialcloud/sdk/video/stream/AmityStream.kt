/*
 * Public model of a live stream built from the server's stream data. Of the JSON arguments, only
 * the broadcaster JSON is kept. It is parsed again on every read of broadcasterData. Status maps
 * the server's status strings to constants, and the ReactorObject methods give paging its id and
 * change time.
 */
package com.elvivik.socialcloud.sdk.video.stream

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import org.joda.time.DateTime

/**
 * A live video stream; watcher and broadcaster urls come from the server's stream data.
 */
class AmityStream(
    val streamId: String,
    val status: Status?,
    val title: String?,
    val description: String?,
    val resolution: String?,
    val thumbnailImage: AmityImage?,
    watcherJson: JsonObject?,
    private val broadcasterJson: JsonObject?,
    recordingsJson: JsonArray?,
    val user: AmityUser?,
    val metadata: JsonObject?,
    val isDeleted: Boolean,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) : ReactorObject {

    /**
     * Null when there is no broadcaster JSON. The url is null when "url" is missing, or when it is
     * not a primitive, such as an object or a JSON null.
     */
    val broadcasterData: BroadcasterData?
        get() = broadcasterJson?.let { BroadcasterData(it.get("url")?.takeIf { url -> url.isJsonPrimitive }?.asString) }

    override fun uniqueId(): String = streamId

    /**
     * Falls back to createdAt and then to DateTime(0), the epoch, so a stream with neither
     * timestamp still reports a change time.
     */
    override fun updatedAt(): DateTime = updatedAt ?: createdAt ?: DateTime(0)

    class BroadcasterData(val url: String?)

    enum class Status(val apiKey: String) {
        IDLE("idle"),
        LIVE("live"),
        ENDED("ended"),
        RECORDED("recorded");

        companion object {
            /**
             * Needs the exact server string, so null or an unknown value such as "Live" gives
             * null.
             */
            fun enumOf(value: String?): Status? = values().find { it.apiKey == value }
        }
    }
}
