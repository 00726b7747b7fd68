// Stand-in for Android Browser Helper's TwaLauncher (com.google.androidbrowserhelper, not served), which
// the sign-in library builds for its browser login: launch opens the page as a Custom Tab (the fallback
// of a browser without Trusted Web Activities), then runs the completion callback.
package com.google.androidbrowserhelper.trusted

import android.content.Context
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.google.androidbrowserhelper.trusted.splashscreens.SplashScreenStrategy

class TwaLauncher(private val context: Context) {

    fun interface FallbackStrategy {
        fun launch(context: Context, builder: TrustedWebActivityIntentBuilder, completionCallback: Runnable?)
    }

    fun launch(builder: TrustedWebActivityIntentBuilder, callback: CustomTabsCallback?, splashScreenStrategy: SplashScreenStrategy?,
               completionCallback: Runnable?, fallbackStrategy: FallbackStrategy) {
        fallbackStrategy.launch(context, builder, completionCallback)
    }

    fun destroy() {}

    companion object {
        @JvmField
        val CCT_FALLBACK_STRATEGY = FallbackStrategy { context, builder, completionCallback ->
            CustomTabsIntent.Builder().build().launchUrl(context, builder.uri)
            completionCallback?.run()
        }
    }
}
