package com.syvavia.ekosdk

/**
 * Whether the current user is reading a channel right now (its unread count is then kept at zero).
 */
enum class EkoChannelReadStatus {
    READING,
    NOT_READING
}
