// The host's rest of a device, beside the screens that Device plays: it runs the services the app starts,
// fires the app's alarms when the machine's clock reaches them, delivers broadcasts to the manifest's
// receivers (boot too), shows the notifications posted and taps them or their actions, puts the app's widget
// on a home screen, hands push messages to the messaging service, opens links as another app would, answers
// camera and gallery requests with a picture file and the system's permission requests as the person says.
package com.talveno.android.start

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talveno.android.R
import com.talveno.android.feature.customviews.PerxWidget
import com.talveno.android.feature.services.PerxFirebaseService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DeviceSystem(private val device: Device) {

    private val app get() = device.app
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var startId = 0
    val started = ArrayList<String>()  // the services the app started, in order
    private var permissionAsked: Pair<Intent, Activity>? = null  // the system's request and the activity that asked
    private var pictureAsked: Triple<Intent, Activity, Boolean>? = null  // the request, its caller, whether it is the camera's
    private var widgetId = 0
    private var googleAsked: Pair<Intent, Activity>? = null  // Google's sign-in started by the app, and the activity that asked
    private val unlock = UnlockScreen(device)  // the device's unlock screen, started by the app
    private val downloaded = HashSet<Long>()  // the download requests done
    private val awake get() = app.getSystemService(android.os.PowerManager::class.java).isInteractive  // the screen is on
    private val rung = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Notification, Boolean>())  // notifications whose full-screen intent was seen
    val camera = DeviceCamera()  // the back camera, which CameraX binds

    /** Before the app starts: the launcher's side of app widgets (updates by provider reach the placed widget). */
    fun setUp() {
        camera.setUp()
        val manager = AppWidgetManager.getInstance(app)
        val service = Class.forName("com.android.internal.appwidget.IAppWidgetService")
        AppWidgetManager::class.java.getDeclaredField("mService").apply { isAccessible = true }.set(manager,
            java.lang.reflect.Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
                if (method.name == "updateAppWidgetProvider")
                    manager.updateAppWidget(manager.getAppWidgetIds(args[0] as ComponentName), args[1] as RemoteViews)
                when (method.returnType) { java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; else -> null }
            })
    }

    /** One step of the device: services started or stopped, alarms due. Run by Device.run on each frame. */
    fun step() {
        while (true) start(shadowOf(app).nextStartedService ?: break)
        while (true) {
            val name = shadowOf(app).nextStoppedService?.component?.className ?: break
            services[name]?.let { stop(name, it) }
        }
        services.entries.filter { shadowOf(it.value.get()).isStoppedBySelf }.forEach { stop(it.key, it.value) }
        val now = System.currentTimeMillis()
        val due = alarms.scheduledAlarms.filter {
            it.triggerAtTime <= if (it.type == AlarmManager.RTC || it.type == AlarmManager.RTC_WAKEUP) now else SystemClock.elapsedRealtime()
        }
        for (alarm in due) {
            val manager = app.getSystemService(AlarmManager::class.java)
            if (alarm.operation != null) manager.cancel(alarm.operation) else manager.cancel(alarm.onAlarmListener)
            alarm.onAlarmListener?.onAlarm()
            alarm.operation?.let { send(it) }
        }
        // a notification with a full-screen intent (a call) posted while the screen is off: the system wakes the screen and starts that intent
        for (n in notifications.activeNotifications) if (n.notification.fullScreenIntent != null && rung.add(n.notification) && !awake) {
            wake(true)
            send(n.notification.fullScreenIntent)
        }
        val downloads = shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
        for (id in 0L..downloads.requestCount) downloads.getRequest(id)?.takeIf { downloaded.add(id) }?.let { download(id, shadowOf(it)) }
    }

    /** The device's download service: fetches the request's address to its destination, then announces it done. */
    private fun download(id: Long, request: org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) {
        val fetched = runCatching {
            val file = File(request.destination.path!!).apply { parentFile?.mkdirs() }
            java.net.URL(request.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        }.onFailure { System.err.println("! download ${request.uri}: $it") }
        request.status = if (fetched.isSuccess) android.app.DownloadManager.STATUS_SUCCESSFUL else android.app.DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    private fun start(intent: Intent) {
        val info = app.packageManager.resolveService(intent, 0)?.serviceInfo?.takeIf { it.packageName == app.packageName } ?: return
        started += info.name
        runCatching {
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(info.name) { Robolectric.buildService(Class.forName(info.name) as Class<Service>, intent).create() }
            controller.get().onStartCommand(intent, 0, ++startId)
        }.onFailure { System.err.println("! service ${info.name}: $it") }
    }

    private fun stop(name: String, controller: ServiceController<out Service>) {
        services.remove(name)
        shadowOf(controller.get()).lastForegroundNotificationId.takeIf { it != 0 }?.let { notifications.cancel(it) }
        runCatching { controller.destroy() }
    }

    /** Sends a pending intent as the system does: to its receiver, service or activities. */
    fun send(pending: PendingIntent) {
        val shadow = shadowOf(pending)
        val intents = shadow.savedIntents ?: return
        when {
            shadow.isBroadcast -> intents.forEach { broadcast(it) }
            shadow.isForegroundService -> intents.forEach { app.startForegroundService(it) }
            shadow.isService -> intents.forEach { app.startService(it) }
            else -> intents.forEach { app.startActivity(Intent(it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    /** Delivers a broadcast to the receivers of the app's manifest that take it. */
    fun broadcast(intent: Intent) {
        val names = intent.component?.let { listOf(it.className) }
            ?: app.packageManager.queryBroadcastReceivers(intent, 0).filter { it.activityInfo.packageName == app.packageName }.map { it.activityInfo.name }
        for (name in names) runCatching { (Class.forName(name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent) }
            .onFailure { System.err.println("! receiver $name: $it") }
    }

    /** The device restarts: screens, services, alarms and notifications end, boot is announced, the launcher opens the app. */
    fun reboot() {
        while (device.top != null) { device.top!!.finish(); device.run(100) }
        services.entries.toList().forEach { stop(it.key, it.value) }
        alarms.scheduledAlarms.forEach { alarm -> alarm.operation?.let { app.getSystemService(AlarmManager::class.java).cancel(it) } }
        notifications.cancelAll()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        app.startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        device.run(3000)
    }

    /** Taps the notification whose action is [key], or whose title or text holds it. */
    fun notification(key: String) {
        val posted = notifications.activeNotifications.reversed()
        posted.firstNotNullOfOrNull { n -> n.notification.actions?.firstOrNull { it.title.toString().equals(key, ignoreCase = true) } }
            ?.let { send(it.actionIntent); return run { device.run(1000) } }
        val tapped = posted.firstOrNull { n -> listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT)
            .any { n.notification.extras.getCharSequence(it)?.contains(key, ignoreCase = true) == true } }
            ?: error("No notification \"$key\"")
        if (tapped.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(tapped.tag, tapped.id)
        tapped.notification.contentIntent?.let { send(it) }
        device.run(1000)
    }

    /** Puts the app's widget on the home screen (the first time), or taps its view with that id name or text. */
    fun widget(key: String) {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        if (widgetId == 0) widgetId = manager.createWidget(PerxWidget::class.java, R.layout.perx_widget)
        if (key.isNotEmpty()) {
            var view = device.views(manager.getViewFor(widgetId)).firstOrNull { device.idName(it) == key || (it as? TextView)?.text?.toString() == key }
                ?: error("No widget view \"$key\"")
            while (!view.isClickable && view.parent is View) view = view.parent as View
            view.performClick()
        }
        device.run(1000)
    }

    /** Hands a data message (key=value pairs) to the app's messaging service, as Firebase delivers it. */
    fun push(data: String) {
        val bundle = Bundle()
        Regex("""(\w+)=("[^"]*"|\S*)""").findAll(data).forEach { bundle.putString(it.groupValues[1], it.groupValues[2].trim('"')) }
        messaging().onMessageReceived(RemoteMessage(bundle))
        device.run(1000)
    }

    /** Firebase hands the app a new push token. */
    fun token(token: String) {
        messaging().onNewToken(token)
        device.run(1000)
    }

    private fun messaging(): FirebaseMessagingService {
        val name = PerxFirebaseService::class.java.name
        return services.getOrPut(name) { Robolectric.buildService(PerxFirebaseService::class.java).create() }.get() as FirebaseMessagingService
    }

    /** Opens a link as another app or the browser would: a VIEW intent that the manifest resolves. */
    fun open(url: String) {
        app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        device.run(2000)
    }

    /** An intent that no app here takes: the system's permission dialog, or the camera or gallery, is kept to be answered. */
    fun answer(intent: Intent, caller: Activity?, requestCode: Int): Boolean {
        if (caller == null || requestCode < 0) return false
        if (intent.action == REQUEST_PERMISSIONS) return true.also { permissionAsked = intent to caller }
        if (unlock.ask(intent, caller)) return true
        val asked = offered(intent)
        val camera = asked.action == MediaStore.ACTION_IMAGE_CAPTURE
        if (!camera && asked.action != Intent.ACTION_GET_CONTENT && asked.action != Intent.ACTION_PICK) return false
        pictureAsked = Triple(intent, caller, camera)
        return true
    }

    /** Answers the camera's or gallery's request with [path], or cancels it when none is named; the device's camera shoots [path] from now on. */
    fun picture(path: String) {
        val file = File(path).takeIf { path.isNotEmpty() }
        if (file != null && !file.isFile) error("No file $path")
        file?.let { this.camera.picture = it }
        val (intent, caller, camera) = pictureAsked ?: return run { if (file == null) error("No app asks for a picture") }
        pictureAsked = null
        @Suppress("DEPRECATION")
        val output = offered(intent).getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        when {
            file == null -> shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null)
            camera && output != null -> {
                app.contentResolver.openOutputStream(output)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null)
            }
            else -> shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
        }
        device.run(2000)
    }

    /** Answers the permission request shown, as the system's dialog does. */
    fun permission(allow: Boolean) {
        googleAsked?.let { return google(it.first, it.second, allow) }
        if (unlock.answer(allow)) return
        val (intent, caller) = permissionAsked ?: error("No permission is asked")
        permissionAsked = null
        val names = intent.getStringArrayExtra(PERMISSION_NAMES) ?: emptyArray()
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { result }))
        device.run(1000)
    }

    /** Google's sign-in, which the app's sign-in activity would ask Play services for (not on this device): kept to be answered. */
    fun signIn(intent: Intent, caller: Activity?, requestCode: Int): Boolean {
        if (intent.component?.className != SIGN_IN_HUB || caller == null || requestCode < 0) return false
        googleAsked = intent to caller
        return true
    }

    /** The device's Google account grants the scopes asked, where the library keeps the signed-in account (allow), or the person cancels (deny). */
    private fun google(intent: Intent, caller: Activity, allow: Boolean) {
        googleAsked = null
        if (!allow) return shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", com.google.android.gms.common.api.Status(12501))).also { device.run(1000) }  // cancelled
        val options = signInOptions(intent)
        val scopes = (com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app)?.grantedScopes.orEmpty() + options.scopes).toList()
        val account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.fromAccountAndScopes(
            android.accounts.Account(GOOGLE_ACCOUNT, "com.google"), scopes.first(), *scopes.drop(1).toTypedArray())
        com.google.android.gms.auth.api.signin.internal.zbn.zba(app).zbc(options, account)  // as the sign-in activity saves it
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        device.run(1000)
    }

    @Suppress("DEPRECATION")
    private fun signInOptions(intent: Intent) =
        intent.getBundleExtra("config")!!.getParcelable<com.google.android.gms.auth.api.signin.internal.SignInConfiguration>("config")!!.zba()

    /** Records Fit data now in the device's Google account, as the phone's step sensor or another app does: `steps 12000` walked, or a measurement (`weight 72.5`, `glucose 6.1`, `heart 70`). */
    fun fit(what: String) {
        val (name, value) = what.split(Regex("\\s+")).let { it[0] to (it.getOrNull(1)?.toFloatOrNull() ?: error("fit <steps|weight|glucose|...> <value>")) }
        val fit = com.google.android.gms.fitness.data.DataType
        val type = listOf(fit.TYPE_STEP_COUNT_DELTA, fit.TYPE_WEIGHT, fit.TYPE_HEIGHT, fit.TYPE_HEART_RATE_BPM, fit.TYPE_BODY_FAT_PERCENTAGE,
            com.google.android.gms.fitness.data.HealthDataTypes.TYPE_BLOOD_GLUCOSE, com.google.android.gms.fitness.data.HealthDataTypes.TYPE_BODY_TEMPERATURE)
            .firstOrNull { it.name.contains(name.removeSuffix("s"), ignoreCase = true) } ?: error("No Fit data \"$name\"")
        val account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.fromAccount(android.accounts.Account(GOOGLE_ACCOUNT, "com.google"))
        val source = com.google.android.gms.fitness.data.DataSource.Builder().setDataType(type).setType(com.google.android.gms.fitness.data.DataSource.TYPE_RAW)
            .setAppPackageName("com.google.android.gms").setStreamName("device").build()
        val set = com.google.android.gms.fitness.data.DataSet.create(source)
        val now = System.currentTimeMillis()
        set.add(set.createDataPoint().setTimeInterval(now - 60_000, now, java.util.concurrent.TimeUnit.MILLISECONDS).apply {
            type.fields.first().let { if (it.format == com.google.android.gms.fitness.data.Field.FORMAT_INT32) getValue(it).setInt(value.toInt()) else getValue(it).setFloat(value) }
        })
        com.google.android.gms.fitness.Fitness.getHistoryClient(app, account).insertData(set)
        device.run(1000)
    }

    /** Gives the device a screen lock (PIN), or takes it away. */
    fun lock(on: Boolean) {
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).apply { setIsDeviceSecure(on); setIsKeyguardSecure(on) }
        device.run(500)
    }

    /** The screen sleeps (the app's screen stops, the keyguard locks) or wakes (the person unlocks it, the app's screen comes back), as the power button does. */
    fun screen(on: Boolean) {
        wake(on)
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(!on)
        device.screen(on)
        device.run(500)
    }

    /** What an intent offers: a chooser's, the intent it offers; any other, itself. */
    @Suppress("DEPRECATION")
    private fun offered(intent: Intent): Intent =
        intent.takeIf { it.action == Intent.ACTION_CHOOSER }?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent

    private fun wake(on: Boolean) = shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIsInteractive(on)

    /** Turns the device's connection off or on (Wi-Fi). */
    fun connection(on: Boolean) {
        val wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(if (on) wifi else null)
        device.run(500)
    }

    /** Publishes Remote Config values (`Key=value ...`; `Key=` takes one back), as its console does: the app takes them at its next fetch. */
    fun config(values: String) {
        val config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.published
        Regex("""(\w+)=("[^"]*"|\S*)""").findAll(values).forEach {
            val value = it.groupValues[2].trim('"')
            if (value.isEmpty()) config.remove(it.groupValues[1]) else config[it.groupValues[1]] = value
        }
    }

    /** What `show` adds to the screen: notifications, alarms, the widget, questions of the system, what was sent out. */
    fun describe(): String = buildString {
        val time = SimpleDateFormat("HH:mm:ss")
        for (n in notifications.activeNotifications) {
            val extras = n.notification.extras
            append("  notification: \"${extras.getCharSequence(Notification.EXTRA_TITLE) ?: ""}\" \"${extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}\"")
            n.notification.actions?.forEach { append(" [${it.title}]") }
            appendLine()
        }
        alarms.scheduledAlarms.forEach { alarm ->
            val target = alarm.operation?.let { shadowOf(it).savedIntent?.component?.shortClassName } ?: "listener"
            val rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
            appendLine("  alarm: ${if (rtc) time.format(Date(alarm.triggerAtTime)) else "in ${(alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000} s"} $target")
        }
        if (widgetId != 0) for (view in device.views(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId))) {
            if (generateSequence(view) { it.parent as? View }.any { it.visibility != View.VISIBLE }) continue
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (text != null || view.isClickable) appendLine("  widget: ${device.idName(view)?.let { "#$it " } ?: ""}${text?.let { "\"$it\"" } ?: ""}${if (view.isClickable) " (tap)" else ""}")
        }
        googleAsked?.let { appendLine("  Google account asked for: ${signInOptions(it.first).scopes.joinToString { s -> s.scopeUri.substringAfterLast('/') }}  (allow | deny)") }
        unlock.describe()?.let { appendLine(it) }
        permissionAsked?.let { appendLine("  permission asked: ${it.first.getStringArrayExtra(PERMISSION_NAMES)?.joinToString()}  (allow | deny)") }
        pictureAsked?.let { appendLine("  ${if (it.third) "the camera" else "the gallery"} asks for a picture  (picture <file>)") }
        if (camera.open) appendLine("  the camera is open: it shoots ${camera.picture?.path ?: "a plain picture"}  (picture <file>)")
        if (!awake) appendLine("  screen: off")
        device.outside.takeLast(3).forEach { sent ->
            val offered = offered(sent)
            @Suppress("DEPRECATION")  // a shared file's address
            val stream = offered.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString()
            appendLine("  sent out: " + listOfNotNull(offered.action ?: offered.component?.className, offered.dataString, offered.type, stream).joinToString(" ") + if (offered !== sent) " (chooser)" else "")
        }
    }

    private companion object {
        // the system's permission dialog: what Activity.requestPermissions starts, and what it answers
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
        const val SIGN_IN_HUB = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity"  // what GoogleSignIn starts
        const val GOOGLE_ACCOUNT = "maya.hart@example.com"  // the device's Google account
    }
}
