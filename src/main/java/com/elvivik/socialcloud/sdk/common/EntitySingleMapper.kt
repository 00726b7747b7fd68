package com.elvivik.socialcloud.sdk.common

/**
 * Turns one response DTO into the list of entities it holds.
 */
abstract class EntitySingleMapper<Dto, Entity> {

    abstract fun map(dto: Dto): List<Entity>
}
