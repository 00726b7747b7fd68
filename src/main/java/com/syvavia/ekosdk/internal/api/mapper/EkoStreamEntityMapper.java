/*
 * Builds an EkoStreamEntity from a stream DTO by copying each field straight across. Unlike the
 * post and user mappers, it applies no defaults or conditional checks and declares no update
 * method of its own.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoStreamDto;
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity;

public interface EkoStreamEntityMapper extends EkoObjectMapper<EkoStreamDto, EkoStreamEntity> {
    EkoStreamEntityMapper MAPPER = dto -> {
        EkoStreamEntity entity = new EkoStreamEntity();
        entity.setStreamId(dto.getStreamId());
        entity.setTitle(dto.getTitle());
        entity.setDescription(dto.getDescription());
        entity.setMetadata(dto.getMetadata());
        entity.setStatus(dto.getStatus());
        entity.setReconnecting(dto.isReconnecting());
        entity.setUserId(dto.getUserId());
        entity.setThumbnailFileId(dto.getThumbnailFileId());
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());
        entity.setWatcherData(dto.getWatcherData());
        entity.setBroadcasterData(dto.getBroadcasterData());
        entity.setRecordings(dto.getRecordings());
        entity.setResolution(dto.getResolution());
        entity.setDeleted(dto.isDeleted());
        return entity;
    };
}
