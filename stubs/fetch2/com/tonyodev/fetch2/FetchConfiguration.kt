// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): how a Fetch instance downloads.
package com.tonyodev.fetch2

import android.content.Context
import okhttp3.OkHttpClient

class FetchConfiguration private constructor(
    val appContext: Context,
    internal val client: OkHttpClient
) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext

        fun build(): FetchConfiguration = FetchConfiguration(appContext, OkHttpClient())
    }
}
