// The host's part of a device, under Robolectric: it launches the app as the launcher does, starts the
// activities the app starts (one task, a back stack), hands results back to the caller, finishes what the
// app finishes, lets the clock run, and finds and taps views. Used by AppConsole (the README's start
// command) and by the tests that walk the app from its start.
package com.talveno.android.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowViewGroup
import java.time.Duration

class Device {

    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false

        /** Goes behind another screen (or a dark one): paused and stopped. */
        fun stop() { stopped = true; controller.pause().stop() }

        /** Shows again, on top. */
        fun comeBack() { stopped = false; controller.restart().resume().topActivityResumed(true) }
    }

    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val stack = ArrayList<Entry>()
    private val nextForResult = org.robolectric.shadows.ShadowInstrumentation::class.java
        .getDeclaredMethod("getNextStartedActivityForResult").apply { isAccessible = true }
    // the screen's size: a view drawn outside the canvas is skipped, with its scroll (a page swiped to by its tab)
    private val frame = app.resources.displayMetrics.let { android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.widthPixels, it.heightPixels, android.graphics.Bitmap.Config.ARGB_8888)) }

    /** Intents the app sent outside itself (browser, store, settings). */
    val outside = ArrayList<Intent>()

    /** The rest of the device: services, alarms, notifications, widget, push, pictures, permissions. */
    val system = DeviceSystem(this)

    /** The device's keystore: its keys stay with the device, across reboot. */
    private val keyStore = DeviceKeyStore()

    val top: Activity? get() = stack.lastOrNull()?.activity

    /** Starts the app from its launcher entry, after the manifest's content providers, and lets it run for [ms]. */
    fun launch(ms: Long = 3000): Device {
        keyStore.install()
        // a device has an id (Robolectric's has none); the app sends it with every API call
        if (android.provider.Settings.Secure.getString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "local-device-1")
        // one storage tree, as on a phone: the public folders (Download, Pictures...) lie in external storage (Robolectric makes two unrelated ones)
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
        // the social SDK keeps its setup, databases and session in statics: a new process starts without them (an app before this one in the JVM left them)
        fun static(type: String, name: String) = Class.forName(type).getDeclaredField(name).apply { isAccessible = true }
        static("com.elvivik.socialcloud.sdk.core.data.session.SessionObserver", "lastUserId").set(null, null)
        val session = "com.elvivik.socialcloud.sdk.core.token.AmitySession"
        @Suppress("UNCHECKED_CAST")
        (static(session, "sessionSubject").get(null) as io.reactivex.rxjava3.subjects.BehaviorSubject<Any>).onNext(Class.forName("$session\$Current").declaredConstructors[0].newInstance(null))
        static(session, "current").set(null, null)
        static("com.elvivik.socialcloud.sdk.AmityCoreClient", "initialized").set(null, false)
        listOf("EkoDatabase" to "ekoDatabase", "UserDatabase" to "userDatabase").forEach { (type, name) -> static("com.syvavia.ekosdk.internal.data.$type", name).set(null, null) }
        // Google's sign-in keeps the account and its store in statics too
        listOf("zbn" to "zbd", "Storage" to "zab").forEach { (type, name) -> static("com.google.android.gms.auth.api.signin.internal.$type", name).set(null, null) }
        (static("com.google.android.gms.fitness.FitnessStore", "points").get(null) as MutableMap<*, *>).clear()  // and the Fit stand-in its data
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
        // Compose's UI dispatcher outlives an app here (one JVM, one app after another): the last app's frame requests are
        // dropped with its screen, and what it had posted to the looper (cleared since) is posted again, as a fresh process has nothing pending
        val ui = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
        fun field(name: String) = ui.javaClass.getDeclaredField(name).apply { isAccessible = true }
        field("choreographer").set(ui, android.view.Choreographer.getInstance())
        (field("toRunOnFrame").get(ui) as MutableList<*>).clear()
        field("scheduledFrameDispatch").setBoolean(ui, false)
        if (field("scheduledTrampolineDispatch").getBoolean(ui)) android.os.Handler(Looper.getMainLooper()).post(field("dispatchCallback").get(ui) as Runnable)
        // a screen's frames come with its clock (Robolectric's own come at once, and an endless animation never lets go)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        return run(ms)
    }

    /** Lets the app run for [ms] of its clock (and as long in real time, for its network calls). */
    fun run(ms: Long = 1000): Device {
        val end = System.currentTimeMillis() + ms
        do {  // frame by frame, as a screen draws them: an endless animation takes its frame, then the clock goes on
            handOver()
            system.step()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))  // a frame: what was started is laid out
            focus()
            for (window in windows().asReversed()) {
                // Compose lays out on its view's draw, which Robolectric's window never does: a layout pass, as the screen's draw
                views(window).forEach { (it as? RootForTest)?.measureAndLayoutForTest() }
                window.draw(frame)  // scrolls and animations step on draws
            }
            Thread.sleep(3)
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

    /** The screen goes dark (the top activity is paused and stopped, as under a sleeping screen) or lights again (it comes back). */
    fun screen(on: Boolean) {
        val entry = stack.lastOrNull()?.takeIf { it.stopped == on } ?: return
        if (on) entry.comeBack() else entry.stop()
    }

    /** The window manager's input focus: on the topmost window that takes it (a dialog over its activity, not a drop-down), as a text field's suggestions need. */
    private fun focus() {
        val shown = windows()
        val focused = shown.firstOrNull { (it.layoutParams as? android.view.WindowManager.LayoutParams)?.flags?.and(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 }
        for (window in shown) if (window.hasWindowFocus() != (window == focused))
            window.viewRootImpl?.let { org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowViewRootImpl>(it).callWindowFocusChanged(window == focused) }
    }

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
                // with the request code it was started with (Robolectric's look-up by intent ignores extras: a screen started again takes the last start's code)
                shadowOf(caller).internalCallDispatchActivityResult(null, done.requestCode, shadow.resultCode, shadow.resultIntent)
            }
            stack.lastOrNull()?.takeIf { wasTop && it.stopped && !it.activity.isFinishing }?.comeBack()
        }
    }

    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        if (system.signIn(intent, caller, requestCode)) return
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
        stack.lastOrNull()?.takeIf { !it.stopped && !it.activity.isFinishing }?.stop()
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

    private val windowViews = android.view.WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }

    /** The windows shown, topmost first: the top activity's and those opened over it (dialogs, pop-ups, drop-downs). */
    fun windows(): List<View> {
        val decor = top?.window?.decorView ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        val all = (windowViews.get(android.view.WindowManagerGlobal.getInstance()) as List<View>).toList()
        return (listOf(decor) + all.drop(all.indexOf(decor) + 1).filter { it.isShown }).asReversed()
    }

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    private fun View.inSight() = getGlobalVisibleRect(android.graphics.Rect())

    /** Shown: on the screen, or in a shown list or page that scrolls it into sight. */
    private fun View.shown(): Boolean = isShown && (inSight() || generateSequence(parent as? View) { it.parent as? View }
        .any { (it.canScrollVertically(1) || it.canScrollVertically(-1)) && it.inSight() })

    fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun String?.matches(key: String) = this != null && trim().replace(Regex("\\s+"), " ").equals(key.trim(), ignoreCase = true)

    /** A shown view whose id name, text, description or hint is [key] (whitespace folded); the topmost window is searched first. `id#n` is the n-th shown view with that id name (rows repeat ids). */
    fun find(key: String): View? {
        Regex("(\\w+)#(\\d+)").matchEntire(key)?.destructured?.let { (id, n) ->
            return windows().firstNotNullOfOrNull { w -> views(w).filter { it.shown() && idName(it) == id }.getOrNull(n.toInt() - 1) }
        }
        for (window in windows()) {
            val shown = views(window).filter { it.shown() }.sortedBy { !it.inSight() }
            shown.firstOrNull { idName(it) == key }?.let { return it }
            shown.firstOrNull { (it as? TextView)?.text?.toString().matches(key) }?.let { return it }
            shown.firstOrNull { it.contentDescription?.toString().matches(key) || (it as? EditText)?.hint?.toString().matches(key) }?.let { return it }
        }
        return null
    }

    /** The Compose nodes of a window's shown Compose views (not a page swiped away) as a screen reader reads them: each tappable row with the texts merged into it. */
    private fun composed(window: View): List<SemanticsNode> = views(window).filter { it.shown() }.filterIsInstance<RootForTest>().flatMap { root ->
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter { it.layoutInfo.isPlaced }.sortedBy { it.boundsInWindow.top }
    }

    private val SemanticsNode.text get() = (config.getOrNull(SemanticsProperties.Text)?.map { it.text }
        ?: config.getOrNull(SemanticsProperties.ContentDescription))?.joinToString(" ")?.takeIf { it.isNotBlank() }

    /** A shown Compose node whose text or description is [key] (whitespace folded). */
    fun node(key: String): SemanticsNode? = windows().firstNotNullOfOrNull { w ->
        composed(w).let { nodes -> nodes.firstOrNull { it.text.matches(key) } ?: nodes.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.matches(key) } } }
    }

    /** Taps as a finger does: a disabled view or row does nothing; a row of a list is that list's item. */
    fun tap(key: String): Device {
        // scrolled into sight, then found again: a list's row may show another item once the clock has run
        seek(key)
        var view = find(key)?.let { bringIntoSight(it); find(key) }
        if (view == null) {
            val node = node(key) ?: error("No view \"$key\" on ${top?.javaClass?.simpleName}")
            val click = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
                ?: error("\"$key\" takes no tap")
            if (SemanticsProperties.Disabled in click.config) error("\"$key\" is disabled: the tap does nothing")
            click.config[SemanticsActions.OnClick].action?.invoke()
            return run(500)
        }
        while (!view!!.isClickable && view.parent is View && view.parent !is android.widget.AdapterView<*>) view = view.parent as View
        if (!view.isEnabled) error("\"$key\" is disabled: the tap does nothing")
        val list = view.parent as? android.widget.AdapterView<*>
        if (list != null && !view.isClickable) list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
        else view.performClick()
        return run(500)
    }

    /** Types into a text field, or sets a date (yyyy-mm-dd), time (hh:mm) or number picker to the value. */
    fun type(key: String, text: String): Device {
        val view = find(key) ?: error("No text field \"$key\" on ${top?.javaClass?.simpleName}")
        bringIntoSight(view)
        val n = text.split('-', ':').mapNotNull { it.trim().toIntOrNull() }
        when (view) {
            is EditText -> { view.requestFocus(); view.setText(text) }
            is android.widget.DatePicker -> view.updateDate(n[0], n[1] - 1, n[2])
            is android.widget.TimePicker -> { view.hour = n[0]; view.minute = n[1] }
            is android.widget.NumberPicker -> view.value = view.displayedValues?.indexOfFirst { it.matches(text) }?.plus(view.minValue) ?: n[0]
            else -> error("\"$key\" takes no text")
        }
        return run(300)
    }

    private fun bringIntoSight(view: View) {
        if (!view.inSight()) view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        run(100)
    }

    /** Finds [key] as a person looks for it: on the screen, else paging the topmost list down to its end, then up. */
    private fun seek(key: String) {
        var pages = 40
        for (by in listOf(0.75f, -0.75f)) while (find(key) == null && node(key) == null && pages-- > 0 && page(by)) Unit
    }

    /** Pages the topmost list in sight by [by] of its height (up when negative); false when it goes no further that way. */
    private fun page(by: Float): Boolean {
        val window = windows().firstOrNull() ?: return false
        val list = composed(window).firstOrNull { SemanticsActions.ScrollBy in it.config }
        if (list != null) {
            val range = list.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)
            if (range != null && (if (by > 0) range.value() >= range.maxValue() else range.value() <= 0f)) return false
            list.config[SemanticsActions.ScrollBy].action?.invoke(0f, list.size.height * by)
        } else {
            // a list (ListView, ExpandableListView) makes its lower rows as it scrolls its items; others scroll their content
            val view = views(window).firstOrNull { it.inSight() && it.canScrollVertically(if (by > 0) 1 else -1) } ?: return false
            if (view is android.widget.AbsListView) view.scrollListBy((view.height * by).toInt()) else view.scrollBy(0, (view.height * by).toInt())
        }
        run(500)
        return true
    }

    /** Scrolls the view or Compose text [key] into sight, or pages the topmost shown list down (or "up"), or swipes a pager ("<id> left|right"). */
    fun scroll(key: String): Device {
        val way = key.substringAfterLast(' ')
        if (way == "left" || way == "right") return swipe(key.removeSuffix(way).trim().removeSurrounding("\""), way == "right")
        val by = if (key == "up") -0.75f else 0.75f
        if (key.isNotEmpty() && key != "up" && key != "down") {
            seek(key)
            return (find(key) ?: error("No view \"$key\" on ${top?.javaClass?.simpleName}")).let { bringIntoSight(it); this }
        }
        page(by)
        return this
    }

    /** Swipes the pager [key] (or the topmost that goes that way) as a finger does: "right" shows the page on the right, "left" the one on the left. */
    private fun swipe(key: String, right: Boolean): Device {
        val view = (if (key.isNotEmpty()) find(key) else windows().firstOrNull()?.let { w -> views(w).firstOrNull { it.inSight() && it.canScrollHorizontally(if (right) 1 else -1) } })
            ?: error("Nothing to swipe ${if (right) "right" else "left"} on ${top?.javaClass?.simpleName}")
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val (from, to) = listOf(0.8f, 0.2f).map { at[0] + view.width * (if (right) it else 1 - it) }
        val down = android.os.SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; 10 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            val event = android.view.MotionEvent.obtain(down, down + i * 20L, action, from + (to - from) * i / 10, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        return run(1000)
    }

    /** Presses Back as the system does: the key goes to the topmost window (a dialog, a pop-up, or the activity). */
    fun back(): Device {
        val window = windows().firstOrNull() ?: return this
        val now = android.os.SystemClock.uptimeMillis()
        window.dispatchKeyEvent(android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0))
        window.dispatchKeyEvent(android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0))
        return run(500)
    }

    /** The top activity and the shown views and Compose rows that carry an id or a text, one per line. */
    fun describe(): String = buildString {
        appendLine("activity: ${top?.javaClass?.name ?: "none"}  (back stack: ${stack.joinToString(" > ") { it.activity.javaClass.simpleName }})")
        for (window in windows()) {
            for (view in views(window).filter { it.shown() }) {
                val text = (view as? TextView)?.text?.toString()?.replace('\n', ' ')?.takeIf { it.isNotBlank() }
                val id = idName(view)
                if (id == null && text == null) continue
                append("  ").append(view.javaClass.simpleName)
                if (id != null) append(" #").append(id)
                if (text != null) append(" \"").append(text).append('"')
                (view as? EditText)?.hint?.let { append(" [").append(it).append(']') }
                (view as? android.widget.CompoundButton)?.let { append(if (it.isChecked) " (on)" else " (off)") }
                if (view.isClickable || view.parent is android.widget.AdapterView<*>) append(if (view.isEnabled) " (tap)" else " (disabled)")
                if (!view.inSight()) append(" (scrolled away)")
                appendLine()
            }
            for (node in composed(window)) {
                val text = node.text?.replace('\n', ' ') ?: continue
                append("  Compose \"").append(text).append('"')
                if (SemanticsActions.OnClick in node.config) append(if (SemanticsProperties.Disabled in node.config) " (disabled)" else " (tap)")
                if (node.boundsInWindow.isEmpty) append(" (scrolled away)")
                appendLine()
            }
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

/**
 * ViewAnimator (TextSwitcher, ViewFlipper) runs its own code here, as on a device (named in robolectric.properties):
 * Robolectric's shadow of it keeps a shown child of its own, while TextSwitcher.setText takes the next child from the
 * real one, so it always wrote the second child and every other change showed the first child's old text (Today's
 * tally went back to the hearts at login).
 */
@Implements(ViewAnimator::class)
class RealViewAnimator : ShadowViewGroup()
