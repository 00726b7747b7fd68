/*
 * Converts a post DTO from the API into a PostEntity and decides which of two copies is kept when
 * a post is saved again. The MAPPER lambda copies fields across one to one, and the update method
 * keeps whichever copy has the newer updatedAt.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.PostEntity;
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto;
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap;

public interface EkoPostMapper extends EkoObjectMapper<EkoPostDto, PostEntity> {

    EkoPostMapper MAPPER = dto -> {
        PostEntity entity = new PostEntity();

        entity.setPostId(dto.getPostId());
        entity.setPath(dto.getPath());
        entity.setTargetType(dto.getTargetType());
        entity.setTargetId(dto.getTargetId());
        entity.setParentPostId(dto.getParentPostId());
        entity.setPostedUserId(dto.getPostedUserId());
        entity.setSharedUserId(dto.getSharedUserId());
        entity.setPostDataType(dto.getDataType());
        entity.setData(dto.getData());
        entity.setMetadata(dto.getMetadata());

        entity.setSharedCount(dto.getSharedCount());

        // A null reaction map becomes an empty one, so mapped entities never carry a null map.
        AmityReactionMap reactions = dto.getReactions() == null ? new AmityReactionMap() : dto.getReactions();
        entity.setReactions(reactions);
        entity.setReactionCount(dto.getReactionCount());
        entity.setFlagCount(dto.getFlagCount());
        entity.setCommentCount(dto.getCommentsCount());

        entity.setChildPostIds(dto.getChildren());
        entity.setDeleted(dto.getDeleted());

        entity.setFeedType(dto.getFeedType());
        entity.setEditedAt(dto.getEditedAt());
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());

        // Mentionees are set only when present; otherwise the entity keeps its own default.
        if (dto.getMentionees() != null) {
            entity.setMentionees(dto.getMentionees());
        }

        return entity;
    };

    default PostEntity update(PostEntity objectOnDisk, PostEntity objectToSave) {
        // The incoming copy wins on a tie or a later time. For example, disk 10:00 and incoming
        // 10:00 returns incoming, while incoming 09:59 keeps the disk copy. A null updatedAt on
        // the incoming copy throws here.
        if (objectToSave.getUpdatedAt().isAfter(objectOnDisk.getUpdatedAt()) || objectToSave.getUpdatedAt().isEqual(objectOnDisk.getUpdatedAt())) {
            return objectToSave;
        }

        return objectOnDisk;
    }

}
