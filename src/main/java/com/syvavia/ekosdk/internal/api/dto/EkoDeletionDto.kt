package com.syvavia.ekosdk.internal.api.dto

/**
 * The answer to a delete request.
 */
class EkoDeletionDto {
    var isSuccess: Boolean = false
}
