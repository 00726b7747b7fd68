package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoFollowDto;
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity;

public interface EkoFollowMapper extends EkoObjectMapper<EkoFollowDto, EkoUserFollowStatusEntity> {

  /**
   * One follow relation from the response; its id joins the two user ids, so the same pair is
   * always the same row.
   */
  EkoFollowMapper MAPPER = dto -> {
    final EkoUserFollowStatusEntity entity = new EkoUserFollowStatusEntity();
    entity.setId(dto.getFrom() + "_" + dto.getTo());
    entity.setSourceUserId(dto.getFrom());
    entity.setTargetUserId(dto.getTo());
    entity.setStatus(dto.getStatus());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());
    return entity;
  };
}
