/*
 * Shows a game page in a WebView and drives it through JavaScript calls. The page reports back
 * through postMessage, exposed as webGameInterface. "gameReady" runs setupGame, which pushes
 * prizes, theme, the sound setting and a start call into the page. "stopGame" runs finishGame,
 * which blanks the page and calls completeGame. onDestroyView removes the bridge and destroys the
 * WebView before calling super.
 */
package com.talveno.android.feature.game.web

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ResultModel
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.utils.toGoneVisibility
import timber.log.Timber

private const val ARG_RESULT_MODEL = "argResultModel"


/**
 * A fragment that contains the logic for showing a webview instance
 * of a game.
 */

class WebGameFragment : BaseGameFragment()  {

    private lateinit var webView : WebView
    private lateinit var progressBar : ProgressBar
    private lateinit var rootContainer : ViewGroup

    companion object {
        @JvmStatic
        fun newInstance(resultModel: ResultModel): WebGameFragment {
            val fragment = WebGameFragment()
            val args = Bundle()
            args.putString(ARG_RESULT_MODEL, Gson().toJson(resultModel))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val resultModelJson = it.getString(ARG_RESULT_MODEL)
            resultModel = Gson().fromJson(resultModelJson, ResultModel::class.java)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_web_game, container, false)


        webView = v.findViewById(R.id.webview)
        rootContainer = v.findViewById<FrameLayout>(R.id.rootContainer)
        progressBar = v.findViewById(R.id.progressBar)

        // Both client overrides only add logging and otherwise keep the default behaviour.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Timber.w("Finished loading: $url")
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Timber.d("The console message is: ${consoleMessage?.message()}")

                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.settings.javaScriptEnabled = true
        // Makes this fragment's @JavascriptInterface method, postMessage, callable from the page
        // under this name.
        webView.addJavascriptInterface(this, "webGameInterface")

        // The cache is cleared only while keyUpdateWebGame is absent. Saving it here makes every
        // later launch skip the clear until that key is removed.
        val forceUpdate = localDataManager.containsObject("keyUpdateWebGame") == false
        if(forceUpdate) {
            Timber.w("User needs to update the webgame, flushing the cache")
            localDataManager.saveObject("keyUpdateWebGame", false)
            webView.clearCache(true)
        } else {
            Timber.w("User doesnt need to force update webgame")
        }

        // Uses the bundled asset page when the game has no url.
        val urlToLoad = resultModel?.gameInstance?.game?.url ?: "file:///android_asset/flipgame/flip_game.html"
        webView.loadUrl(urlToLoad)

        // Quick play skips the web game and completes it right away
        v.findViewById<Button>(R.id.quickPlayBtn).setOnClickListener {
            // The button is disabled first, so a second tap cannot complete the game twice.
            v.findViewById<Button>(R.id.quickPlayBtn).isEnabled = false
            this.isQuickGame = true
            completeGame(resultModel, rootContainer)
        }

        return v
    }

    override fun onDestroyView() {
        // The bridge is removed, and the WebView is stopped, detached and destroyed before
        // super.onDestroyView.
        webView.removeJavascriptInterface("webGameInterface")
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroyView()
    }


    /**
     * Called on the main thread through postMessage once the page reports gameReady, so the page
     * functions it calls are set up by then.
     */
    private fun setupGame() {
        progressBar.toGoneVisibility()


        // With a prizeInstance, only that prize is pushed, after toggleWin(true). Its cover and a
        // "$"-prefixed user value go through both addPrizeImage and c3_callFunction; a value of 5
        // becomes "$5".
        val isOnline = resultModel?.prizeInstance != null
        if(isOnline) {
            webView.evaluateJavascript("clearPrizeImages()", null)

            val cover = this.resultModel?.prizeInstance?.prize?.cover ?: ""
            val value = this.resultModel?.prizeInstance?.userValue?.let { it.toString() } ?: ""
            webView.evaluateJavascript("toggleWin(true)", null)
            webView.evaluateJavascript("addPrizeImage(${jsString(cover)},${jsString("\$" + value)})" ,null)
            webView.evaluateJavascript("c3_callFunction(\"addPrizeImage\", [${jsString(cover)}])", null)
        } else {
            // Without a prizeInstance, existing images are cleared only when there are at least
            // two possible prizes. Then every possible prize is added with its own value, and a
            // missing value gives just "$".
            if(this.resultModel?.gameInstance?.possiblePrizes?.size ?: 0 > 1) {
                webView.evaluateJavascript("clearPrizeImages()", null)
            }

            this.resultModel?.gameInstance?.possiblePrizes?.let { prizes ->
                for(prize in prizes) {
                    val cover = prize.cover
                    val value = prize.gameInstancePrize?.userValue?.toString() ?: ""
                    webView.evaluateJavascript("addPrizeImage(${jsString(cover)},${jsString("\$" + value)})", null)
                }
            }
        }

        // Set up the theme
        val theme = this.resultModel?.gameInstance?.theme
        theme?.let { theme ->
            Timber.w("Setting web game theme")
            // Packs the colour as blue<<16 | green<<8 | red and drops alpha, so 0xFF112233 becomes
            // 0x332211. A missing colour sends 0.
            val primaryTint = theme.primaryColor?.let { color ->
                (Color.blue(color) shl 16) or (Color.green(color) shl 8) or (Color.red(color))
            } ?: 0
            val accentTint = theme.accentColor?.let { color ->
                (Color.blue(color) shl 16) or (Color.green(color) shl 8) or (Color.red(color))
            } ?: 0
            val colors = "c3_callFunction(\"setTheme\", [$primaryTint, $accentTint])"
            webView.evaluateJavascript(colors) { result ->
                Timber.w("Result  of setting  theme  color: $result")
            }
            // Each asset is sent as its type and url through setThemeObject, and the results are
            // only logged.
            theme.themeAssets?.let { assets ->
                for(asset in assets) {
                    val setTheme = "c3_callFunction(\"setThemeObject\", [${jsString(asset.type)}, ${jsString(asset.url)}])"
                    webView.evaluateJavascript(setTheme) { result ->
                        Timber.w("Result of  setting theme asset ${asset?.type}: ${asset?.url} //: $result")
                    }
                }
            }
        }

        // Set up the sound
        val isSoundEnabled =
            localDataManager.getObject("keySettingsSound", Boolean::class.java, true)
        // The sound flag defaults to true when the setting was never saved. startGame() is sent
        // last, after the prizes, theme and sound.
        val setSound = "c3_callFunction(\"setSound\", [${isSoundEnabled}])"
        webView.evaluateJavascript(setSound, null)
        webView.evaluateJavascript("startGame()") { result ->
            Timber.d("ON START GAME: $result")
        }
    }

    /**
     * Gson turns value.toString() into a quoted and escaped string literal, so text with quotes or
     * backslashes stays one JS argument: a"b becomes "a\"b". A null value is sent as the text
     * "null".
     */
    private fun jsString(value: Any?): String = Gson().toJson(value.toString())

    private fun finishGame() {
        // Replaces the logging client and loads about:blank, which unloads the game page before
        // completeGame runs.
        webView.webViewClient = object : WebViewClient() { }
        webView.loadUrl("about:blank")

        completeGame(resultModel, rootContainer)
    }

    /**
     * WebView calls this method on a background thread, so the work is posted to rootContainer and
     * runs on the main thread. Only the trimmed messages "gameReady" and "stopGame" trigger
     * anything, and every message is logged.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        rootContainer.post {
            Timber.d("Message from webview: $message")
            when (message.trim()) {
                "gameReady" -> {
                    Timber.d("Running setupgame")
                    setupGame()
                }
                "stopGame" -> {
                    Timber.d("Running stop game")
                    finishGame()
                }
            }
        }
    }
}
