/*
 * Turns community DTOs into CommunityEntity rows and fills defaults for fields the server may
 * leave out. It also supplies the updatedAt rule that persistChanges uses to choose between a
 * stored row and an incoming one.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.core.AmityTags;
import com.syvavia.ekosdk.EkoCategoryIds;
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityDto;
import com.syvavia.ekosdk.internal.entity.CommunityEntity;

public interface EkoCommunityMapper extends EkoObjectMapper<EkoCommunityDto, CommunityEntity> {

  EkoCommunityMapper MAPPER = dto -> {
    // A missing or empty id makes the mapper return null rather than an entity, since the id is
    // the key that persistChanges matches stored rows on.
    if (dto.getCommunityId() == null || dto.getCommunityId().isEmpty()) {
      return null;
    }

    final CommunityEntity communityEntity = new CommunityEntity();
    communityEntity.setCommunityId(dto.getCommunityId());
    communityEntity.setChannelId(dto.getChannelId());
    communityEntity.setUserId(dto.getUserId());
    communityEntity.setDisplayName(dto.getDisplayName());
    communityEntity.setDescription(dto.getDescription());
    communityEntity.setAvatarFileId(dto.getAvatarFileId());
    communityEntity.setOfficial(dto.isOfficial());
    communityEntity.setPublic(dto.isPublic());
    communityEntity.setOnlyAdminCanPost(dto.getOnlyAdminCanPost());
    // Null tags and null category ids become empty containers, so a stored row never holds null
    // for either field.
    communityEntity.setTags(dto.getTags() != null ? dto.getTags() : new AmityTags());
    communityEntity.setMetadata(dto.getMetadata());
    communityEntity.setPostsCount(dto.getPostsCount());
    communityEntity.setMembersCount(dto.getMembersCount());
    communityEntity.setDeleted(dto.isDeleted());
    communityEntity.setCategoryIds(dto.getCategoryIds() != null ? dto.getCategoryIds() : new EkoCategoryIds());
    communityEntity.setNeedApprovalOnPostCreation(dto.getNeedApprovalOnPostCreation());
    communityEntity.setEditedAt(dto.getEditedAt());
    communityEntity.setCreatedAt(dto.getCreatedAt());
    communityEntity.setUpdatedAt(dto.getUpdatedAt());

    if (dto.getPath() != null) {
      communityEntity.setPath(dto.getPath());
    }
    // When the server omits the joined flag, the community is taken as joined.
    if (dto.isJoined() != null) {
      communityEntity.setJoined(dto.isJoined());
    } else {
      communityEntity.setJoined(true);
    }

    return communityEntity;
  };

  /**
   * Same newest-wins rule as the comment mapper: an equal updatedAt keeps the incoming row, and an
   * older one keeps the disk copy.
   */
  default CommunityEntity update(CommunityEntity objectOnDisk, CommunityEntity objectToSave) {
    if (objectToSave.getUpdatedAt().isAfter(objectOnDisk.getUpdatedAt()) || objectToSave.getUpdatedAt().isEqual(objectOnDisk.getUpdatedAt())) {
      return objectToSave;
    } else {
      return objectOnDisk;
    }
  }
}
