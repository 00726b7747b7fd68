package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.google.gson.reflect.TypeToken

/**
 * Stores the answers of a poll as JSON text; a null column reads back as no answers.
 */
class PollAnswerListConverter {

    @TypeConverter
    fun stringToPollAnswers(value: String?): List<AmityPollAnswer> {
        if (value.isNullOrEmpty()) {
            return emptyList()
        }
        return EkoGson.get().fromJson(value, object : TypeToken<List<AmityPollAnswer>>() {}.type)
    }

    @TypeConverter
    fun pollAnswersToString(value: List<AmityPollAnswer>?): String? {
        return value?.let { EkoGson.get().toJson(it) }
    }
}
