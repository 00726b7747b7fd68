/*
 * Follow counts for one user. Each count stays null when absent.
 */
package com.syvavia.ekosdk.internal.api.dto

class EkoFollowCountDto : EkoObjectDto() {
    var userId: String = ""
    var followerCount: Int? = null
    var followingCount: Int? = null
    var pendingCount: Int? = null
}
