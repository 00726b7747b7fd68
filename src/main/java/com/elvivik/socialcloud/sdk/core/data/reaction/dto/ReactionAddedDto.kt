package com.elvivik.socialcloud.sdk.core.data.reaction.dto

/**
 * The server's answer to a reaction request; callers only wait for it.
 */
class ReactionAddedDto
