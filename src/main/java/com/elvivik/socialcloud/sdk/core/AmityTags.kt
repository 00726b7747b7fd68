package com.elvivik.socialcloud.sdk.core

/**
 * A list of tags (channels, messages, communities).
 */
class AmityTags(tags: Collection<String> = emptyList()) : ArrayList<String>(tags)
