/*
 * Converts community membership DTOs into entities and rejects any DTO that lacks either a user id
 * or a community id. It chooses between a stored row and an incoming row by updatedAt.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoCommunityMembershipDto;
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity;

public interface EkoCommunityMembershipMapper extends
    EkoObjectMapper<EkoCommunityMembershipDto, CommunityMembershipEntity> {

  EkoCommunityMembershipMapper MAPPER = dto -> {
    // If either id is missing or empty the result is null; for example, a DTO with a userId set
    // but an empty communityId is not mapped.
    if (dto.getUserId() == null || dto.getUserId().isEmpty()
        || dto.getCommunityId() == null || dto.getCommunityId().isEmpty()) {
      return null;
    }

    final CommunityMembershipEntity communityMembershipEntity = new CommunityMembershipEntity();
    communityMembershipEntity.setId(dto.getId());
    communityMembershipEntity.setCommunityId(dto.getCommunityId());
    communityMembershipEntity.setChannelId(dto.getChannelId());
    communityMembershipEntity.setUserId(dto.getUserId());
    communityMembershipEntity.setCommunityMembership(dto.getCommunityMembership());
    communityMembershipEntity.setMetadata(dto.getMetadata());
    communityMembershipEntity.setBanned(dto.isBanned());
    communityMembershipEntity.setCreatedAt(dto.getCreatedAt());
    communityMembershipEntity.setUpdatedAt(dto.getUpdatedAt());
    communityMembershipEntity.setRoles(dto.getRoles());
    communityMembershipEntity.setPermissions(dto.getPermissions());

    return communityMembershipEntity;
  };

  /**
   * Returns objectToSave when its updatedAt is later than or equal to the stored one. A repeated
   * delivery with the same timestamp therefore still overwrites the disk row.
   */
  default CommunityMembershipEntity update(CommunityMembershipEntity objectOnDisk,
      CommunityMembershipEntity objectToSave) {
    if (objectToSave.getUpdatedAt().isAfter(objectOnDisk.getUpdatedAt())
        || objectToSave.getUpdatedAt().isEqual(objectOnDisk.getUpdatedAt())) {
      return objectToSave;
    } else {
      return objectOnDisk;
    }
  }
}
