/*
 * Shows a page for the caller: a document link opened in a Custom Tab, inline HTML, or a plain URL
 * in the WebView, chosen from the intent extras. setupViews reads the extras and installs a
 * WebViewClient that toggles the progress bars and WebView visibility. For referral survey URLs,
 * that client checks each started URL for a redirect carrying a code and then finishes with
 * RESULT_OK. A WebChromeClient sends the page's file chooser requests to the image picker library
 * and keeps the page's callback until onActivityResult answers it. Terms and conditions loads are
 * timed for analytics, starting the timer at load and tracking the event when a page finishes.
 */
package com.talveno.android.feature.account.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MenuItem
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import com.github.dhaval2404.imagepicker.ImagePicker
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlinx.android.synthetic.main.activity_webview.*
import timber.log.Timber

/**
 * When the Custom Tab returns under this code, onActivityResult finishes the activity, so the user
 * never lands on the empty WebView.
 */
private const val PDF_REQUEST_CODE = 199
/**
 * Intent extra keys read in setupViews; a missing title falls back to the menu string, and a
 * missing URL or HTML becomes an empty string.
 */
const val ARG_TITLE = "argTitle"
const val ARG_URL = "argUrl"
const val ARG_HTML = "argHtml"

// Request code and error result code used by the image picker library
private const val IMAGE_PICKER_REQUEST_CODE = 2404
private const val IMAGE_PICKER_RESULT_ERROR = 64

class WebViewActivity : BaseActivity() {

    /**
     * Page callback kept from onShowFileChooser; each image picker result branch answers it with
     * the picked URI or null.
     */
    private var wvFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set once a referral redirect is seen, so onPageFinished keeps the WebView hidden instead of
     * showing the redirect page.
     */
    var hasFinishedTheSurvey:Boolean = false

    override fun setContentView() {
        setContentView(R.layout.activity_webview)
    }

    override fun initializeViewModels() {

    }

    override fun setupViews() {
        val title = intent.getStringExtra(ARG_TITLE)
        toolbar.title = title ?: getString(R.string.menu)
        webview.toVisibleVisibility()
        progressBar.toVisibleVisibility()
        horizontalProgressBar.toVisibleVisibility()
        // Stays null unless the title equals the terms and conditions string, in which case both
        // trackEventTime and trackEvent use it.
        var event: AnalyticsEvents? = null
        if (title == getString(R.string.terms_and_conditions)) {
            event = AnalyticsEvents.TERMS_LOADED
        }

        val pageUrl: String = intent.getStringExtra(ARG_URL) ?: ""
        val html: String = intent.getStringExtra(ARG_HTML)?:""
        val referralCodeTypeformUrl = getString(R.string.referral_code_typeform_url)
        // Case-insensitive substring match; when true, every page started in this session is
        // checked for a referral redirect.
        val trackReferralCode = pageUrl.contains(referralCodeTypeformUrl, true)
        webview.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("New Url $url onPageStarted")
                progressBar.toGoneVisibility()
                // Check whether the referral code comes in the url
                if(trackReferralCode){
                    // The page stays hidden while its URL is checked; a matching redirect finishes
                    // the activity.
                    webview.toInvisibleVisibility()
                    checkReferralCodeInUrl(url ?: "")
                    progressBar.toVisibleVisibility()
                    if(hasFinishedTheSurvey) {
                        webview.toInvisibleVisibility()
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("New Url $url onPageFinished")
                progressBar.toGoneVisibility()
                horizontalProgressBar.toGoneVisibility()
                // Only show the page again if no referral redirect was detected.
                if (!hasFinishedTheSurvey) {
                    webview.toVisibleVisibility()
                }
                event?.let {
                    AnalyticsHelper.trackEvent(it)
                }
            }
        }

        webview.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The picked image is limited to 2048x2048, and the result comes back in
                // onActivityResult under the library's request code.
                ImagePicker.with(this@WebViewActivity)
                    .maxResultSize(2048, 2048)
                    .start()
                wvFilePathCallback = filePathCallback
                // Returning true tells the WebView the app handles the chooser and will call the
                // callback.
                return true
            }
        }

        webview.settings.javaScriptEnabled = true
        webview.settings.databaseEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.setSupportMultipleWindows(true)
        // A null title matches neither string, and the URL checks are plain substrings, so
        // "a.pdf?x=1" also opens in the Custom Tab.
        if(title.equals(getString(R.string.cmi)) ||
           title.equals(getString(R.string.patient_brochure)) ||
           pageUrl.contains(".pdf") ||
           pageUrl.contains(".cfm")){

            Timber.d("Loading PDF")
            val customTabsIntent = CustomTabsIntent.Builder().build()
            // The encoded URL is passed as the url parameter of the Google Docs viewer, which
            // renders the document in a Custom Tab.
            val pdfIntent = customTabsIntent.intent.setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=${Uri.encode(pageUrl)}"))
            startActivityForResult(pdfIntent, PDF_REQUEST_CODE)
        }
        else {
            // Non-empty HTML takes precedence over the URL extra.
            if(html.length > 0) {
                Timber.d("Loading local html render")
                webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
            else {
                Timber.d("Loading normal url: $pageUrl")
                webview.loadUrl(pageUrl)
            }
        }
        // Starts timing the terms event; onPageFinished tracks it once the page has loaded.
        event?.let {
            AnalyticsHelper.trackEventTime(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the activity.
            android.R.id.home -> {
                    finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only URLs containing "codeRedirect" end the flow: the code query parameter has underscores
     * removed ("AB_12" becomes "AB12") and is logged. The survey is marked finished, RESULT_OK is
     * set with a fresh Intent, and the activity finishes.
     */
    private fun checkReferralCodeInUrl(url: String) {
        if(url.contains("codeRedirect")) {
            val referralcode = Uri.parse(url).getQueryParameter("code")?.replace("_","")
            Timber.d("The code is: $referralcode")
            hasFinishedTheSurvey = true
            val intent = Intent()
            if (referralcode?.isBlank() == false) {
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        else{
            Timber.d("there is no code")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (IMAGE_PICKER_REQUEST_CODE == requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val fileUri = data?.data
                    // A missing data URI is passed on as null, which the WebView treats as a
                    // cancelled pick.
                    wvFilePathCallback?.onReceiveValue(if (fileUri != null) arrayOf(fileUri) else null)
                }
                // Error result code of the image picker library; its message is shown before the
                // callback is answered with null.
                IMAGE_PICKER_RESULT_ERROR -> {
                    showMessage(
                        getString(R.string.sorry),
                        ImagePicker.getError(data)
                    )
                    wvFilePathCallback?.onReceiveValue(null)
                }
                else -> {
                    wvFilePathCallback?.onReceiveValue(null);
                }
            }
        }
        else if (requestCode == PDF_REQUEST_CODE) {
            // Returning from the Custom Tab viewer closes this activity too.
            finish()
        }
        else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
