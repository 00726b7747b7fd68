package com.elvivik.socialcloud.sdk.common;

import java.util.List;

/**
 * Turns a list of response DTOs into the entities that are cached. Written in Java so that
 * subclasses may override map with either a read-only or a mutable Kotlin list.
 */
public abstract class EntityMapper<DTO, ENTITY> {

  public abstract List<ENTITY> map(List<DTO> dtos);
}
