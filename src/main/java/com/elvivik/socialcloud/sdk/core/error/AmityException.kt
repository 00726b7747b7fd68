/*
 * An exception that carries a numeric error code; create takes the code from an AmityError, so it
 * matches that enum's value.
 */
package com.elvivik.socialcloud.sdk.core.error

open class AmityException(message: String, cause: Throwable?, val code: Int) : Exception(message, cause) {

    companion object {
        fun create(message: String, cause: Throwable?, error: AmityError): AmityException {
            return AmityException(message, cause, error.code)
        }
    }
}
