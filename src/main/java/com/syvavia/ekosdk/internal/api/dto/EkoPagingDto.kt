package com.syvavia.ekosdk.internal.api.dto

/**
 * The cursors a list response gives for the pages after and before it; null when there is none.
 */
class EkoPagingDto {
    var next: String? = null
    var previous: String? = null
}
