package com.syvavia.ekosdk.internal.api.dto

/**
 * One follow relationship: from follows to, with the status of the request.
 */
class EkoFollowDto : EkoObjectDto() {
    var from: String = ""
    var to: String = ""
    var status: String? = null
}
