/*
 * Converts a user DTO into a UserEntity and chooses which stored copy is kept on save. Fields are
 * copied one to one, except global ban and deleted, which are set only when the DTO provides them.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.UserEntity;
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto;

public interface EkoUserMapper extends EkoObjectMapper<EkoUserDto, UserEntity> {

    EkoUserMapper MAPPER = dto -> {
        UserEntity entity = new UserEntity();

        entity.setUserId(dto.getUserId());
        entity.setMid(dto.getMid());
        entity.setPath(dto.getPath());
        entity.setDisplayName(dto.getDisplayName());

        entity.setRoles(dto.getRoles());
        entity.setPermissions(dto.getPermissions());
        entity.setAvatarFileId(dto.getAvatarFileId());
        entity.setAvatarCustomUrl(dto.getAvatarCustomUrl());
        entity.setDescription(dto.getDescription());
        entity.setFlagCount(dto.getFlagCount());
        entity.setMetadata(dto.getMetadata());

        // When the DTO has no global ban value, the entity keeps its default instead of taking a
        // null.
        if (dto.isGlobalBan() != null) {
            entity.setGlobalBan(dto.isGlobalBan());
        }

        // The deleted flag follows the same rule: a null in the DTO leaves the entity's default in
        // place.
        if (dto.isDeleted() != null) {
            entity.setDeleted(dto.isDeleted());
        }

        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());

        return entity;
    };

    /**
     * Uses the same rule as posts: the incoming copy wins when its updatedAt is equal or later.
     * For example, equal times replace the disk copy, while an earlier incoming time keeps the
     * disk copy.
     */
    default UserEntity update(UserEntity objectOnDisk, UserEntity objectToSave) {
        if (objectToSave.getUpdatedAt().isAfter(objectOnDisk.getUpdatedAt()) || objectToSave.getUpdatedAt().isEqual(objectOnDisk.getUpdatedAt())) {
            return objectToSave;
        }

        return objectOnDisk;
    }

}
