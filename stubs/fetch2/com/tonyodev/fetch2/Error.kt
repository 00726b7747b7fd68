// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): why a download or a request failed.
package com.tonyodev.fetch2

/**
 * value tells the kind of failure; httpResponse is the server's status line when the server
 * answered with an error, throwable the cause when there was one.
 */
class Error internal constructor(
    val value: Int,
    val httpResponse: String? = null,
    val throwable: Throwable? = null
) {
    override fun toString(): String = "Error(value=$value, httpResponse=$httpResponse, throwable=$throwable)"

    companion object {
        const val UNKNOWN = -1
        const val REQUEST_NOT_SUCCESSFUL = 1
        const val CONNECTION_FAILED = 2
        const val FILE_NOT_CREATED = 3
        const val INVALID_URL = 4
    }
}
