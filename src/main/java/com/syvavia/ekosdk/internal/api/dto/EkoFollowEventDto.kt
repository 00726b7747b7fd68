package com.syvavia.ekosdk.internal.api.dto

/**
 * The payload of a realtime follow event.
 */
class EkoFollowEventDto : EkoFollowListDto()
