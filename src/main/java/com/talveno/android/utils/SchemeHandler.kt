/*
 * Decides what opening a menu item does. getActivityForMenu checks, in order, for inline HTML, web
 * URLs, "external" schemes, schemes containing "talveno", and anything else. It returns an Intent
 * for the caller to start, or null when navigation goes to redirectionCodeHandler instead.
 */
package com.talveno.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.talveno.android.data.models.MenuModel
import com.talveno.android.feature.account.web.WebViewActivity
import com.talveno.android.viewmodels.NavigationScreen
import timber.log.Timber

object SchemeHandler {
    fun getActivityForMenu(menuModel:MenuModel, context: Context,
                           redirectionCodeHandler:(NavigationScreen) -> Unit): Intent? {
        var intent: Intent? = null
        // Inline HTML wins over any URL and is shown in WebViewActivity under the menu label.
        intent = if (menuModel.menuItem?.html != null) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("argTitle", menuModel.menuLabel)
            intent.putExtra("argHtml", menuModel.menuItem?.html)
            intent
        } else {
            val itemUri = Uri.parse(menuModel.menuItem?.url ?: "")
            if (arrayOf("http", "https").contains(itemUri.scheme)) {
                // A web URL containing ".pdf" or ".cfm" anywhere, not only at its end, opens in a
                // custom tab. Other web URLs open in WebViewActivity.
                if ((menuModel.menuItem?.url ?: "").contains(".pdf") || (menuModel.menuItem?.url ?: "").contains(".cfm")) {
                    // Documents are opened through the Google Docs viewer in a custom tab
                    val customTabsIntent = CustomTabsIntent.Builder().build()
                    customTabsIntent.intent.data = Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(menuModel.menuItem?.url ?: ""))
                    customTabsIntent.intent
                } else {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("argTitle", menuModel.menuLabel)
                    intent.putExtra("argUrl", menuModel.menuItem?.url ?: "")
                    intent
                }
            } else if (itemUri.scheme?.startsWith("external", true) == true) {
                // The "external:" prefix is stripped, and the rest goes to whichever app handles
                // it through ACTION_VIEW.
                handleGenericScheme(Uri.parse(menuModel.menuItem?.url?.removePrefix("external:")), context)
            } else if (itemUri.scheme?.contains("talveno") == true) {
                handleUserNavigation(itemUri, redirectionCodeHandler)
                null
            } else {
                handleGenericScheme(itemUri, context)
            }
        }
        return intent
    }

    private fun handleUserNavigation(itemUri: Uri, redirectionCodeHandler:(NavigationScreen) -> Unit) {
        // Only the value of the first query parameter is used, whatever its name, so the query
        // "screen=home&x=1" yields "home".
        val urlChunk = itemUri.query?.substringBefore("&")?.split("=")?.getOrNull(1)
        Timber.d("REDIRECTION SCREEN: ${urlChunk}")
        // The callback runs only when that value maps to a NavigationScreen.
        NavigationScreen.getRedirectionScreen(urlChunk ?: "")?.let {
                redirectionCodeHandler(it)
        }
    }

    private fun handleGenericScheme(itemUri: Uri, context: Context): Intent {
        return Intent(Intent.ACTION_VIEW, itemUri)
    }
}
