/*
 * Sets every content setting's feed type from the content check that contains it, changing the
 * DTOs in place instead of building new ones, which is why the mapper's output type is Unit.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.ContentCheckDto
import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto
import com.syvavia.ekosdk.internal.api.dto.ContentSettingDto

internal interface AmityContentCheckListMapper : EkoObjectMapper<ContentCheckListDto, Unit> {

    companion object {
        val MAPPER = object : AmityContentCheckListMapper {

            // Copies each check's feed type onto its content settings in place
            override fun map(dto: ContentCheckListDto) {
                // The lists that map returns here are thrown away, so only the changes made to
                // each setting matter.
                dto.feedSettings.map { applyFeedTypeToContentSettings(it) }
            }
        }

        private fun applyFeedTypeToContentSettings(contentCheckDto: ContentCheckDto): List<ContentSettingDto> {
            return contentCheckDto.contentSettings.map {
                // This overwrites any feed type the setting already had.
                it.feedType = contentCheckDto.feedType
                return@map it
            }
        }
    }
}
