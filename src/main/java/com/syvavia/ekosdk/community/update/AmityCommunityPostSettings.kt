package com.syvavia.ekosdk.community.update

/**
 * Who may post in a community and whether posts wait for review.
 */
enum class AmityCommunityPostSettings(val isPostReviewEnabled: Boolean, val onlyAdminCanPost: Boolean) {
    ONLY_ADMIN_CAN_POST(false, true),
    ADMIN_REVIEW_POST_REQUIRED(true, false),
    ANYONE_CAN_POST(false, false)
}
