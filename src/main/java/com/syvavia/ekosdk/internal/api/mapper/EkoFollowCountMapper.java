/*
 * Builds the cached follow-count row of one user from a server DTO; EkoFollowEventPersister runs
 * the counts of a realtime follow event through MAPPER inside its transaction.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoFollowCountDto;
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity;

public interface EkoFollowCountMapper extends EkoObjectMapper<EkoFollowCountDto, EkoFollowCountEntity> {

  /**
   * Counts the response leaves out stay null.
   */
  EkoFollowCountMapper MAPPER = dto -> {
    // A new entity each time; nothing from the row already on disk is merged here.
    final EkoFollowCountEntity entity = new EkoFollowCountEntity();
    entity.setUserId(dto.getUserId());
    entity.setFollowerCount(dto.getFollowerCount());
    entity.setFollowingCount(dto.getFollowingCount());
    entity.setPendingCount(dto.getPendingCount());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());
    return entity;
  };
}
