package com.elvivik.socialcloud.sdk.core.file

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFileMapper
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import io.reactivex.Flowable

/**
 * Base of the upload services: each one sends its Uri as multipart to its path and maps the
 * upload's progress to [AmityUploadResult] items.
 */
abstract class AmityUploadService<T> {

    open val uploadParams: Map<String, Any>
        get() = mapOf()

    open val uploadHeaders: Map<String, Any>
        get() = mapOf()

    protected abstract fun makeUploadServiceRequest(): Flowable<T>

    /**
     * Starts the upload when subscribed.
     */
    fun transfer(): Flowable<T> = makeUploadServiceRequest()

    /**
     * An upload error carries the server's error body ({code, message}) as its message when the
     * server answered; anything else is a connection error.
     */
    protected fun parseErrorResponse(message: String?): AmityException {
        return try {
            val json = JsonParser.parseString(message ?: "").asJsonObject
            AmityException.create(
                json.get("message")?.asString ?: "upload failed",
                null,
                AmityError.from(json.get("code")?.asInt ?: AmityError.UNKNOWN.code)
            )
        } catch (e: Exception) {
            AmityException.create(message ?: "upload failed", null, AmityError.CONNECTION_ERROR)
        }
    }

    /**
     * The upload response is the list of created files; the first one is the uploaded file.
     */
    protected fun JsonElement.parseEkoFileEntity(): EkoFileEntity {
        val fileJson = if (this is JsonArray) this.first() else this
        val dto = EkoGson.get().fromJson(fileJson, EkoFileDto::class.java)
        return EkoFileMapper.MAPPER.map(dto)
    }
}
