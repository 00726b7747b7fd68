/*
 * Hosts a web game in a WebView and restyles it by running script in the page. setupViews attaches
 * logging clients, registers the activity as a JavaScript bridge, turns JavaScript on and loads
 * the game page. Each theme button then calls setGameTheme, which repacks two Android colors into
 * the order the game expects and sends one setTheme call followed by one setThemeObject call per
 * asset pair. The sound button flips the shared soundEnabled flag and sends the new value to the
 * page.
 */
package com.talveno.android.feature.game

import android.graphics.Color
import android.graphics.Color.rgb
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import kotlinx.android.synthetic.main.theme_activity.*
import timber.log.Timber

class WebGameThemeActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.theme_activity)
    }

    override fun setupViews() {
        webview.webViewClient = object : WebViewClient() {
            // Only logs that the page finished; nothing else waits on this callback.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("Finished loading the game")
            }
        }

        webview.webChromeClient = object: WebChromeClient() {
            // Sends page console output to the log; returning the superclass result keeps the
            // default console handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Timber.d("The console message is: ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        }

        // Page script can reach this activity as webGameInterface, but only methods marked
        // @JavascriptInterface, here postMessage, are callable from it.
        webview.addJavascriptInterface(this, "webGameInterface")

        // JavaScript is turned on before loadUrl so the game's scripts can run on the first load.
        webview.settings.javaScriptEnabled = true

        // The  Game Link
        webview.loadUrl("https://games.example/shoot-target/index.html")

        theme1Btn.setOnClickListener {
            // With null assets only the setTheme call is sent, and no setThemeObject calls follow.
            setGameTheme(rgb(232, 106, 23), rgb(255,255,255), null)
        }

        theme2Btn.setOnClickListener {
            // Each pair holds a game object key and an image URL, and one setThemeObject call is
            // sent for each pair in list order.
            setGameTheme(rgb(63,165,224), rgb(255,255,255),
                listOf(
                    Pair("BACKGROUND", "https://assets.example/themes/sport/background.png"),
                    Pair("OBJECT1", "https://assets.example/themes/sport/object1.png"),
                    Pair("OBJECT2", "https://i.imgur.com/exNZYUu.jpg"),
                    Pair("OBJECT3", "https://assets.example/themes/sport/object3.png"),
                    Pair("OBJECT4", "https://assets.example/themes/sport/object4.png")
                )
            )
        }

        theme3Btn.setOnClickListener{
            setGameTheme(rgb(63,165,224), rgb(255,251,18), null)
        }

        theme4Btn.setOnClickListener {
            setGameTheme(rgb(250,103,90), rgb(89,189,43),
                listOf(
                    Pair("BACKGROUND", "https://st2.depositphotos.com/4006379/8949/v/950/depositphotos_89495178-stock-illustration-cute-cartoon-christmas-seamless-vector.jpg")
                )
            )
        }

        theme5Btn.setOnClickListener {
            setGameTheme(rgb(250,87,234), rgb(234,250,87),
                listOf(
                    Pair("BACKGROUND", "https://st4.depositphotos.com/9629794/25343/v/1600/depositphotos_253436102-stock-illustration-cute-space-seamless-pattern-colorful.jpg")
                )
            )
        }

        theme6Btn.setOnClickListener {
            setGameTheme(rgb(63,165,224), rgb(255,255,255),
                listOf(
                    Pair("BACKGROUND", "https://static9.depositphotos.com/1005091/1183/v/450/depositphotos_11835907-stock-illustration-sun-theme-abstract-background-1.jpg"))
            )
        }

        theme7Btn.setOnClickListener {
            setGameTheme(rgb(72,72,72), rgb(232,106,23),
                listOf(
                    Pair("BACKGROUND", "https://i.imgur.com/bibswGR.jpg")
                )
            )
        }

        theme8Btn.setOnClickListener {
            // The flag is flipped before the script is built, so the page gets the new value: from
            // the initial true, the first tap sends setSound with [false].
            soundEnabled = !soundEnabled
            var script = "c3_callFunction(\"setSound\", [${soundEnabled}])"
            webview.evaluateJavascript(script, null)
        }
    }

    /**
     * Starts true, so the first toggle asks the game to turn sound off.
     */
    var soundEnabled = true

    private fun setGameTheme(primaryColor: Int, accentColor: Int, themeAssets: List<Pair<String, String>>?) {
        // The game expects colors packed as 0xBBGGRR
        val fixedPrimaryColor = (Color.blue(primaryColor) shl 16) or
                (Color.green(primaryColor) shl 8) or
                // Alpha is dropped and red moves to the low byte. For example, rgb(232,106,23)
                // gives (23 shl 16) or (106 shl 8) or 232 = 1507328 + 27136 + 232 = 1534696.
                Color.red(primaryColor)

        val fixedAccentColor = (Color.blue(accentColor) shl 16) or
                (Color.green(accentColor) shl 8) or
                Color.red(accentColor)

        // The script is built by string interpolation, so the two packed ints go in as decimal
        // literals.
        val setThemeScript = "c3_callFunction(\"setTheme\", [$fixedPrimaryColor, $fixedAccentColor])"

        // The callback gets the script's return value as a JSON string and only logs it.
        webview.evaluateJavascript(setThemeScript) {result ->
            Timber.w("Set Theme result : $result")
        }

        // Null assets skip this block, and an empty list sends nothing.
        themeAssets?.let { themes ->
            themes.forEach {theme ->
                val getThemeScript = "c3_callFunction(\"setThemeObject\", [\"${theme.first}\", \"${theme.second}\"])"

                webview.evaluateJavascript(getThemeScript) { imageResult ->
                    Timber.w("Set ${theme.first} result: $imageResult")
                }
            }
        }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        // The WebView calls bridge methods on a background thread, not the main thread, so any UI
        // work added here must be posted to the main thread.
        Timber.d("Message received: $message")
    }

    /**
     * Empty because this screen creates no view model.
     */
    override fun initializeViewModels() {

    }

}
