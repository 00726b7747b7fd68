// The host's part of a device, under Robolectric: it launches the app as the launcher does, starts the
// activities the app starts (one task, a back stack), hands results back to the caller, finishes what the
// app finishes, lets the clock run, and finds and taps views. Used by AppConsole (the README's start
// command) and by the tests that walk the app from its start.
package com.talveno.android.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import java.time.Duration

class Device {

    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val stack = ArrayList<Entry>()
    private val nextForResult = org.robolectric.shadows.ShadowInstrumentation::class.java
        .getDeclaredMethod("getNextStartedActivityForResult").apply { isAccessible = true }
    private val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))

    /** Intents the app sent outside itself (browser, store, settings). */
    val outside = ArrayList<Intent>()

    /** The rest of the device: services, alarms, notifications, widget, push, pictures, permissions. */
    val system = DeviceSystem(this)

    val top: Activity? get() = stack.lastOrNull()?.activity

    /** Starts the app from its launcher entry, after the manifest's content providers, and lets it run for [ms]. */
    fun launch(ms: Long = 3000): Device {
        // a device has an id (Robolectric's has none); the app sends it with every API call
        if (android.provider.Settings.Secure.getString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "local-device-1")
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>).create(it)
        }
        // a browser, as a device has one
        val browser = android.content.ComponentName("local.browser", "local.browser.Browser")
        shadowOf(app.packageManager).apply {
            installPackage(android.content.pm.PackageInfo().apply { packageName = browser.packageName })
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
            })
        }
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")  // it serves no Custom Tabs session
        // the app bound its Firebase sessions service as it was made (Robolectric answered with no service): serve it, as a device does
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).allStartedServices.filter { it.component?.className == "com.google.firebase.sessions.SessionLifecycleService" }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<android.app.Service>, intent).create().get()
            shadowOf(app).boundServiceConnections.filter { it.javaClass.name.startsWith("com.google.firebase.sessions") }
                .forEach { it.onServiceConnected(intent.component, service.onBind(intent)) }
        }
        system.setUp()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        return run(ms)
    }

    /** Lets the app run for [ms] of its clock (and as long in real time, for its network calls). */
    fun run(ms: Long = 1000): Device {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            handOver()
            system.step()
            windows().forEach { it.draw(frame) }  // a frame, as the screen would draw it (scrolls and animations step on draws)
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        return this
    }

    /** Runs until [done] holds (or [ms] passes) and says whether it does. */
    fun until(ms: Long = 20_000, done: Device.() -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) run(100)
        return done()
    }

    fun <T : Activity> shown(type: Class<T>) = type.isInstance(top)

    private fun handOver() {
        while (true) {
            // each start is logged twice (with and without its request code): take both
            val intent = shadowOf(app).nextStartedActivity ?: break
            val next = nextForResult.invoke(shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation())) as ShadowActivity.IntentForResult?
            start(intent, top, next?.requestCode ?: -1)
        }
        while (true) {
            val done = stack.lastOrNull { it.activity.isFinishing } ?: break
            val wasTop = stack.indexOf(done) == stack.size - 1
            stack.remove(done)
            done.controller.close()
            val caller = done.caller
            if (caller != null && done.requestCode >= 0 && !caller.isFinishing && !caller.isDestroyed) {
                val shadow = shadowOf(done.activity)
                shadowOf(caller).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent)
            }
            stack.lastOrNull()?.takeIf { wasTop && it.stopped && !it.activity.isFinishing }?.let {
                it.stopped = false
                it.controller.restart().resume().topActivityResumed(true)
            }
        }
    }

    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            outside.add(intent)
            if (system.answer(intent, caller, requestCode)) return
            if (caller != null && requestCode >= 0) shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null)
            browse(intent)
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.asReversed().forEach { it.controller.close() }
            stack.clear()
        }
        // an activity already in the task, started again to clear what is above it (or single-task): it gets the new intent
        val existing = stack.indexOfLast { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        if (existing >= 0 && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK)) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).controller.close()
            val entry = stack[existing]
            if (!entry.stopped) entry.controller.pause()
            entry.controller.newIntent(intent)
            if (entry.stopped) entry.controller.restart()
            entry.stopped = false
            entry.controller.resume().topActivityResumed(true)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        stack.lastOrNull()?.takeIf { !it.stopped && !it.activity.isFinishing }?.let { it.stopped = true; it.controller.pause().stop() }
        val entry = Entry(Robolectric.buildActivity(type, intent), intent, caller, requestCode)
        stack.add(entry)
        entry.controller.setup()
    }

    /**
     * The device's browser: it opens a web page and, where the page sends it on to an app's link, opens that link.
     * Only pages on this machine (the stand-ins') can be had here.
     */
    private fun browse(intent: Intent) {
        var url = intent.data?.takeIf { intent.action == Intent.ACTION_VIEW && it.scheme in listOf("http", "https") && it.host == "localhost" }
            ?.toString() ?: return
        repeat(10) {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            connection.instanceFollowRedirects = false
            val location = runCatching { connection.getHeaderField("Location") }.getOrNull() ?: return
            val next = java.net.URI(url).resolve(location)
            if (next.scheme !in listOf("http", "https"))
                return start(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(next.toString())).addCategory(Intent.CATEGORY_BROWSABLE), null, -1)
            url = next.toString()
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    /** The windows shown, topmost first: dialogs of the top activity, then the activity. */
    fun windows(): List<View> {
        val activity = top ?: return emptyList()
        return dialogs(activity).mapNotNull { it.window?.decorView } + activity.window.decorView
    }

    private fun dialogs(activity: Activity): List<Dialog> =
        (activity as? FragmentActivity)?.supportFragmentManager?.let { dialogsOf(it.fragments) } ?: emptyList()

    private fun dialogsOf(fragments: List<Fragment>): List<Dialog> = fragments.flatMap { f ->
        dialogsOf(f.childFragmentManager.fragments) + listOfNotNull((f as? DialogFragment)?.dialog?.takeIf { it.isShowing })
    }

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    private fun View.shown(): Boolean = isShown && getGlobalVisibleRect(android.graphics.Rect())

    fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** A shown view whose id name, text or description is [key]; the topmost window is searched first. */
    fun find(key: String): View? {
        for (window in windows()) {
            val shown = views(window).filter { it.shown() }
            shown.firstOrNull { idName(it) == key }?.let { return it }
            shown.firstOrNull { (it as? TextView)?.text?.toString()?.trim().equals(key, ignoreCase = true) }?.let { return it }
            shown.firstOrNull { it.contentDescription?.toString().equals(key, ignoreCase = true) }?.let { return it }
        }
        return null
    }

    fun tap(key: String): Device {
        var view = find(key) ?: error("No view \"$key\" on ${top?.javaClass?.simpleName}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        return run(500)
    }

    fun type(key: String, text: String): Device {
        val view = find(key) as? EditText ?: error("No text field \"$key\" on ${top?.javaClass?.simpleName}")
        view.requestFocus(); view.setText(text)
        return run(300)
    }

    fun back(): Device {
        val activity = top ?: return this
        val dialog = dialogs(activity).lastOrNull()
        if (dialog != null) dialog.onBackPressed() else (activity as? androidx.activity.ComponentActivity)
            ?.onBackPressedDispatcher?.onBackPressed() ?: activity.onBackPressed()
        return run(500)
    }

    /** The top activity and its shown views that carry an id or a text, one per line. */
    fun describe(): String = buildString {
        appendLine("activity: ${top?.javaClass?.name ?: "none"}  (back stack: ${stack.joinToString(" > ") { it.activity.javaClass.simpleName }})")
        for (window in windows()) for (view in views(window).filter { it.shown() }) {
            val text = (view as? TextView)?.text?.toString()?.replace('\n', ' ')?.takeIf { it.isNotBlank() }
            val id = idName(view)
            if (id == null && text == null) continue
            append("  ").append(view.javaClass.simpleName)
            if (id != null) append(" #").append(id)
            if (text != null) append(" \"").append(text).append('"')
            if (view.isClickable) append(" (tap)")
            appendLine()
        }
        append(system.describe())
    }

    /** Saves what the top window shows as a PNG. */
    fun screenshot(file: java.io.File) {
        val root = windows().lastOrNull() ?: error("Nothing shown")
        val bitmap = android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        root.draw(canvas)
        windows().dropLast(1).asReversed().forEach { it.draw(canvas) }
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Android always has a handler of uncaught exceptions (it logs them and ends the app); the JVM has none, and
 * Crashlytics, which hands each on to the handler it found, ends the whole process when there was none. Set up
 * before the app starts: by AppConsole, and for the tests by surefire (this listener is in pom.xml).
 */
class UncaughtExceptions : org.junit.runner.notification.RunListener() {
    override fun testRunStarted(description: org.junit.runner.Description?) = install()

    companion object {
        fun install() {
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("FATAL EXCEPTION in ${thread.name}")
                e.printStackTrace()
            }
        }
    }
}
