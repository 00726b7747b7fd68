/*
 * Maps feed DTOs to FeedEntity rows, copying each field across.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoFeedDto;
import com.syvavia.ekosdk.internal.entity.FeedEntity;

import java.util.Objects;

public interface EkoFeedMapper extends EkoObjectMapper<EkoFeedDto, FeedEntity> {

  EkoFeedMapper MAPPER = dto -> {
    final FeedEntity entity = new FeedEntity();
    // A null feed id fails at once with a NullPointerException, because the id is the key that
    // rows are matched and stored by.
    entity.setFeedId(Objects.requireNonNull(dto.getFeedId()));
    entity.setFeedType(dto.getFeedType());
    entity.setTargetId(dto.getTargetId());
    entity.setTargetType(dto.getTargetType());
    entity.setPostCount(dto.getPostCount());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());

    return entity;
  };
}
