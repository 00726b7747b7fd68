// Stand-in for com.google.firebase:firebase-config (not served; the service cannot be reached
// here): holds the in-app defaults loaded from an XML resource and any values activated from a
// fetch, and answers from them. With no server here, a fetch takes what is in `published` (empty
// unless a test publishes values, as the project's console would).
package com.google.firebase.remoteconfig

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val defaults = ConcurrentHashMap<String, String>()
    private val fetched = ConcurrentHashMap<String, String>()
    private val activated = ConcurrentHashMap<String, String>()

    @Volatile
    private var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /**
     * Replaces the defaults with the entries of an XML resource of the form
     * <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        return try {
            val parsed = context.resources.getXml(resourceId).use { parseDefaults(it) }
            defaults.clear()
            defaults.putAll(parsed)
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    fun fetch(): Task<Void> = fetch(settings.minimumFetchIntervalInSeconds)

    /** Takes the values published (there is no config server to reach here). */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        fetched.clear()
        fetched.putAll(published)
        return Tasks.forResult(null)
    }

    /** Makes the fetched values the active ones; true when that changed something. */
    fun activate(): Task<Boolean> {
        val changed = fetched != activated
        if (changed) {
            activated.clear()
            activated.putAll(fetched)
        }
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = value(key).asString()

    fun getBoolean(key: String): Boolean = value(key).asBoolean()

    fun getLong(key: String): Long = value(key).asLong()

    /** Every key known, by default or activated, with the value in force. */
    val all: Map<String, FirebaseRemoteConfigValue>
        get() = (defaults.keys + activated.keys).associateWith { value(it) }

    private fun value(key: String): FirebaseRemoteConfigValue = when {
        activated.containsKey(key) -> FirebaseRemoteConfigValue(activated[key], FirebaseRemoteConfigValue.VALUE_SOURCE_REMOTE)
        defaults.containsKey(key) -> FirebaseRemoteConfigValue(defaults[key], FirebaseRemoteConfigValue.VALUE_SOURCE_DEFAULT)
        else -> FirebaseRemoteConfigValue(null, FirebaseRemoteConfigValue.VALUE_SOURCE_STATIC)
    }

    private fun parseDefaults(parser: XmlResourceParser): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        var element: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    element = parser.name
                    if (element == "entry") {
                        key = null
                        value = null
                    }
                }
                XmlPullParser.TEXT -> when (element) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) result[key] = value ?: ""
                    element = null
                }
            }
            event = parser.next()
        }
        return result
    }

    companion object {
        /** The config the project's console would publish; none is here, so it is empty unless a test sets values. */
        @JvmStatic
        val published = ConcurrentHashMap<String, String>()

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        /** The one instance for the default Firebase app. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig =
            instance ?: synchronized(this) {
                instance ?: FirebaseRemoteConfig(appContext()).also { instance = it }
            }

        /**
         * The default Firebase app's context; when no Firebase app was set up in this process,
         * the process's application (defaults are app resources either way).
         */
        private fun appContext(): Context = try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        }
    }
}
