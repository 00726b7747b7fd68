package com.elvivik.socialcloud.sdk.core.error

/**
 * Error kinds of the SDK. The code is the one the server sends in its error body ({code, message}).
 */
enum class AmityError(val code: Int) {
    INVALID_PARAMETER(400000),
    UNAUTHORIZED_ERROR(400100),
    FORBIDDEN_ERROR(400300),
    USER_IS_BANNED(400312),
    ITEM_NOT_FOUND(400400),
    LINK_NOT_ALLOWED(400309),
    BAN_WORD_FOUND(400308),
    CONFLICT(400900),
    FILE_SIZE_EXCEEDED(400500),
    UNSUPPORTED(500900),
    MALFORMED_DATA(800110),
    CONNECTION_ERROR(800210),
    UNKNOWN(800000);

    companion object {
        fun from(code: Int): AmityError = values().firstOrNull { it.code == code } ?: UNKNOWN

        /**
         * An AmityException carries its error code; any other throwable is UNKNOWN.
         */
        fun from(throwable: Throwable?): AmityError =
            (throwable as? AmityException)?.let { from(it.code) } ?: UNKNOWN
    }
}
