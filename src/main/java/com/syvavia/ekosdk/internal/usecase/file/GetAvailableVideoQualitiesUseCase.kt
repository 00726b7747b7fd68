/*
 * Lists the video qualities a file JSON actually has, in enum declaration order: a quality is kept
 * only when its apiString key under the videoFileId object holds a non-empty string, so a null
 * input yields an empty array.
 */
package com.syvavia.ekosdk.internal.usecase.file

import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.google.gson.JsonObject

class GetAvailableVideoQualitiesUseCase {

  fun execute(fileJson: JsonObject?): Array<AmityVideo.Quality> {
    val availableQualities: MutableList<AmityVideo.Quality> = mutableListOf()
    AmityVideo.Quality.values().forEach {
      val videoFileId = fileJson?.get("videoFileId")?.asJsonObject
      val qualityFileId = videoFileId?.get(it.apiString)?.asString
      if (!qualityFileId.isNullOrEmpty()) {
        availableQualities.add(it)
      }
    }
    return availableQualities.toTypedArray()
  }

}
