/*
 * Resolves a video for one quality: the file id is read from the videoFileId object of the file
 * JSON, then handed to FileRepository().getVideo inside the returned Single.
 */
package com.syvavia.ekosdk.internal.usecase.file

import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.google.gson.JsonObject
import io.reactivex.Single

class GetVideoUrlUseCase {

  fun execute(fileJson: JsonObject?, quality: AmityVideo.Quality? = null): Single<AmityVideo> {
    // A null quality falls back to ORIGINAL.
    val qualityUsed = quality ?: AmityVideo.Quality.ORIGINAL
    return parseFileId(fileJson, qualityUsed)
      .map { FileRepository().getVideo(it) }
  }

  private fun parseFileId(fileJson: JsonObject?, quality: AmityVideo.Quality): Single<String> {
    // Parsing runs lazily on subscription, so a missing or empty id reaches the subscriber as an
    // IllegalStateException error rather than being thrown from execute.
    return Single.fromCallable {
      val fileId = fileJson?.get("videoFileId")?.asJsonObject?.get(quality.apiString)?.asString
      if (fileId.isNullOrEmpty()) {
        throw IllegalStateException("Video file for quality ${quality.apiString} is not available")
      } else {
        fileId
      }
    }
  }

}
