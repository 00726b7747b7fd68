/*
 * Maps file DTOs to EkoFileEntity and folds the DTO's status and video URL into the entity's
 * attributes JSON. It merges an incoming file into the stored one by copying its fields across.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.EkoFileEntity;
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface EkoFileMapper extends EkoObjectMapper<EkoFileDto, EkoFileEntity> {

  EkoFileMapper MAPPER = dto -> {
    final EkoFileEntity entity = new EkoFileEntity();
    entity.setFileId(dto.getFileId());
    entity.setFileUrl(dto.getFileUrl());
    entity.setType(dto.getType());
    entity.setCreatedAt(dto.getCreatedAt());
    entity.setUpdatedAt(dto.getUpdatedAt());
    entity.setAttributes(new AttributesComposer().compose(dto.getAttributes(), dto.getStatus(), dto.getVideoUrl()));
    return entity;
  };

  /**
   * Changes and returns the disk object rather than the incoming one, so the stored id stays.
   * Every other field shown is overwritten, whatever the timestamps are.
   */
  default EkoFileEntity update(EkoFileEntity objectOnDisk, EkoFileEntity objectToSave) {
    objectOnDisk.setFileUrl(objectToSave.getFileUrl());
    objectOnDisk.setType(objectToSave.getType());
    objectOnDisk.setAttributes(objectToSave.getAttributes());
    objectOnDisk.setCreatedAt(objectToSave.getCreatedAt());
    objectOnDisk.setUpdatedAt(objectToSave.getUpdatedAt());
    return objectOnDisk;
  }

  class AttributesComposer {

    /**
     * Writes into the given object in place, so the DTO's own attributes object is changed too; a
     * non-null status replaces any existing "status" entry.
     */
    public JsonObject compose(JsonObject dtoAttributes, String status, JsonElement videoUrl) {
      if (dtoAttributes == null) {
        dtoAttributes = new JsonObject();
      }

      if (status != null) {
        dtoAttributes.addProperty("status", status);
      }

      // The exact-class check copies only a JsonObject video URL; a primitive, an array or
      // JsonNull is dropped.
      if (videoUrl != null && videoUrl.getClass() == JsonObject.class) {
        dtoAttributes.add("videoUrl", videoUrl);
      }

      return dtoAttributes;
    }
  }
}
