/*
 * Converts a community category DTO from the server into the entity kept in the cache, through the
 * single MAPPER lambda; list mapping and the on-disk update rule come from the EkoObjectMapper
 * defaults.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.community.category.CommunityCategoryEntity;
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryDto;

public interface EkoCommunityCategoryMapper
    extends EkoObjectMapper<EkoCommunityCategoryDto, CommunityCategoryEntity> {

  /**
   * A straight field-by-field copy.
   */
  EkoCommunityCategoryMapper MAPPER = dto -> {
    final CommunityCategoryEntity entity = new CommunityCategoryEntity();
    entity.setCategoryId(dto.getCategoryId());
    entity.setName(dto.getName());
    entity.setAvatarFileId(dto.getAvatarFileId());
    entity.setMetadata(dto.getMetadata());
    // This lambda never returns null, so the inherited list map keeps every DTO, deleted
    // categories included.
    entity.setDeleted(dto.isDeleted());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());
    return entity;
  };
}
