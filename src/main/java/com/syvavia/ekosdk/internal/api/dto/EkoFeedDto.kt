/*
 * Server shape of a feed. postCount reads 0 when absent.
 */
package com.syvavia.ekosdk.internal.api.dto

class EkoFeedDto : EkoObjectDto() {
    var feedId: String? = null
    var feedType: String? = null
    var targetId: String? = null
    var targetType: String? = null
    var postCount: Int = 0
}
