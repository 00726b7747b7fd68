package com.syvavia.ekosdk.internal.api.dto

/**
 * A page of channel members, with their channels, users and files.
 */
class ChannelMembershipQueryDto : ChannelQueryDto()
