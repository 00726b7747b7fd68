/*
 * Wraps socket failures in an AmityException that carries a numeric code. The private constructor
 * means callers must go through the companion's create overloads. These take the code from a
 * SocketResponse, an AmityError or a plain Int, and always pass a null cause.
 */
package com.elvivik.socialcloud.sdk.socket

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.socket.model.SocketResponse

class AmitySocketException private constructor(message: String, cause: Throwable?, code: Int) :
    AmityException(message, cause, code) {

    companion object {
        fun create(message: String, response: SocketResponse): AmitySocketException {
            return AmitySocketException(message, null, response.code)
        }

        /**
         * Uses only the error's code and discards the rest of the AmityError.
         */
        fun create(message: String, error: AmityError): AmitySocketException {
            return create(message, error.code)
        }

        fun create(message: String, code: Int): AmitySocketException {
            return AmitySocketException(message, null, code)
        }
    }

}
