/*
 * Converts comment DTOs into CommentEntity rows field by field, and decides which copy
 * persistChanges writes back when a comment is already stored.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto;
import com.syvavia.ekosdk.internal.entity.CommentEntity;

public interface EkoCommentMapper extends EkoObjectMapper<EkoCommentDto, CommentEntity> {

  EkoCommentMapper MAPPER = dto -> {
    final CommentEntity entity = new CommentEntity();
    entity.setCommentId(dto.getCommentId());
    entity.setPath(dto.getPath());
    entity.setReferenceType(dto.getReferenceType());
    entity.setReferenceId(dto.getReferenceId());
    entity.setUserId(dto.getUserId());
    entity.setParentId(dto.getParentId());
    entity.setRootId(dto.getRootId());
    entity.setDataType(dto.getDataType());
    entity.setData(dto.getData());
    entity.setMetadata(dto.getMetaData());
    entity.setChildrenNumber(dto.getChildrenNumber());
    entity.setFlagCount(dto.getFlagCount());
    entity.setReactionCount(dto.getReactionCount());
    entity.setReactions(dto.getReactions());
    entity.setDeleted(dto.getDeleted());
    entity.setEditedAt(dto.getEditedAt());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());
    entity.setSegmentNumber(dto.getSegmentNumber());

    // Mentionees are set only when the DTO has them, so a null from the server leaves the entity's
    // own default in place.
    if (dto.getMentionees() != null) {
      entity.setMentionees(dto.getMentionees());
    }

    return entity;
  };

  /**
   * Keeps whichever copy has the later updatedAt, and on a tie the incoming copy wins. For
   * example, disk and network both at 10:00 returns objectToSave, while disk at 10:05 and network
   * at 10:00 keeps objectOnDisk.
   */
  default CommentEntity update(CommentEntity objectOnDisk, CommentEntity objectToSave) {
    if (objectToSave.getUpdatedAt().isAfter(objectOnDisk.getUpdatedAt()) || objectToSave.getUpdatedAt().isEqual(objectOnDisk.getUpdatedAt())) {
      return objectToSave;
    } else {
      return objectOnDisk;
    }
  }
}
