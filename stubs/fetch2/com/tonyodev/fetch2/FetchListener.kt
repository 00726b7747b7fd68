// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): what a download tells its listeners (on
// the main thread).
package com.tonyodev.fetch2

interface FetchListener {
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
}

/** A listener that overrides only the callbacks it needs. */
abstract class AbstractFetchListener : FetchListener {
    override fun onCompleted(download: Download) {}

    override fun onError(download: Download, error: Error, throwable: Throwable?) {}
}
