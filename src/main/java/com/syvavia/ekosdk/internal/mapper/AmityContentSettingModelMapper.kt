/*
 * Converts a server content-check list into an AmityContentCheck that holds one FeedType per
 * usable feed. Each feed setting's feedType string is resolved to AmityContentFeedType. Feeds with
 * an unrecognized type, or with an empty settings list, are dropped. For each feed that is kept,
 * the first TEXT entry and the first VIDEO entry in its settings become Content.TEXT and
 * Content.VIDEO, and either one may be null.
 */
package com.syvavia.ekosdk.internal.mapper

import com.syvavia.ekosdk.AmityContentCheck
import com.syvavia.ekosdk.AmityContentCheck.FeedType
import com.syvavia.ekosdk.AmityContentCheck.FeedType.Content
import com.syvavia.ekosdk.AmityContentFeedType
import com.syvavia.ekosdk.AmityContentType
import com.syvavia.ekosdk.AmityVideoResolution
import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto
import com.syvavia.ekosdk.internal.api.dto.ContentSettingDto

internal class AmityContentSettingModelMapper {
    private fun mapper(contentCheckList: ContentCheckListDto): AmityContentCheck =
        contentCheckList.feedSettings
            .map { feedSetting ->
                val feedType = AmityContentFeedType.enumOf(feedSetting.feedType)
                val content = feedType?.let { getFeedTypeContentSettings(it, feedSetting.contentSettings) }
                // The resolved feed type is kept in the pair only so the filter can test it; the
                // final list is built from the FeedType values alone.
                Pair(feedType, content)
            }
            .filter { pair ->
                pair.first != null && pair.second != null
            }
            .map { Pair(it.first, it.second) }
            .let { feedTypeContentList ->
                AmityContentCheck(feedTypeContentList.map { it.second!! })
            }

    /**
     * Public entry point that returns exactly what mapper builds.
     */
    fun map(entity: ContentCheckListDto) = mapper(entity)

    private fun getFeedTypeContentSettings(
        feedType: AmityContentFeedType,
        list: List<ContentSettingDto>
    ): FeedType? {
        // An empty list yields null, so the feed is filtered out. A non-empty list with no TEXT or
        // VIDEO entry still yields a FeedType with both contents null.
        if (list.isEmpty()) return null
        val text = getTextContentSettings(list)
        val video = getVideoContentSettings(list)
        return FeedType(feedType, text, video)
    }

    private fun getTextContentSettings(list: List<ContentSettingDto>): Content.TEXT? {
        // Only the first entry with the TEXT api key counts, and any later duplicates are ignored.
        val textSettings = list.firstOrNull { contentList -> contentList.contentType == AmityContentType.TEXT.apiKey }
        val textContentCheck = textSettings?.getContentSettings()
        // The safe cast turns a null or non-TEXT result into null.
        return textContentCheck as? Content.TEXT
    }

    private fun getVideoContentSettings(list: List<ContentSettingDto>): Content.VIDEO? {
        val videoSettings = list.firstOrNull { contentList -> contentList.contentType == AmityContentType.VIDEO.apiKey }
        val videoContentCheck = videoSettings?.getContentSettings()
        return videoContentCheck as? Content.VIDEO
    }

    /**
     * Returns Content.TEXT, Content.VIDEO or null. Callers narrow the result with as? because its
     * static type is shared by both branches.
     */
    private fun ContentSettingDto.getContentSettings() =
        when (AmityContentType.enumOf(this.contentType)) {
            AmityContentType.TEXT -> {
                Content.TEXT(this.allowed)
            }
            AmityContentType.VIDEO -> {
                // The resolutions come from transcodeConfig and are passed to enumOf as null when
                // transcodeConfig is absent.
                Content.VIDEO(
                    this.allowed,
                    AmityVideoResolution.enumOf(this.transcodeConfig?.minResolution),
                    AmityVideoResolution.enumOf(this.transcodeConfig?.maxResolution),
                    this.minDurationSeconds,
                    this.maxDurationSeconds
                )
            }
            else -> {
                null
            }
        }
}
