/*
 * Implements LocalDataManager by storing each object as a Gson JSON string in one private
 * SharedPreferences file. Writes go through a single shared editor and are applied asynchronously.
 * Reads parse the stored JSON back into the requested Type.
 */
package com.talveno.android.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

@Deprecated("Use the new Hawl implementation")
class LocalDataManagerImpl(context: Context) : LocalDataManager {

    private val PREF_NAME = "com.talveno.android"
    private val CLIENT_CONFIG_KEY = "clientConfigKey"

    private val sharedPreferences: SharedPreferences = context
        .getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE
        )

    private val sharedPreferencesEditor = sharedPreferences.edit()
    private val gsonInstance = Gson()

    override fun saveObject(key: String, valueObject: Any) {
        val json = gsonInstance.toJson(valueObject)
        sharedPreferencesEditor.putString(key, json).apply()
    }

    /**
     * Returns null both when the key is absent and when the stored JSON fails to parse as the
     * given type.
     */
    override fun <T> getObject(key: String, type: Type): T {
        return if (containsObject(key)) {
            try {
                val rawJson = sharedPreferences.getString(key, "")
                gsonInstance.fromJson(rawJson, type)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        } as T
    }

    /**
     * Unlike the nullable overload, a parse failure here is not caught and reaches the caller.
     */
    override fun <T : Any> getObject(key: String, type: Type, defaultValue: T): T {
        return if (containsObject(key)) {
            val rawJson = sharedPreferences.getString(key, "")
            gsonInstance.fromJson(rawJson, type)
        } else {
            defaultValue
        }
    }

    override fun containsObject(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    override fun clearAllObjects(): Boolean {
        // Returns true without waiting, since apply() writes in the background.
        sharedPreferencesEditor.clear().apply()
        return true
    }

    override fun removeObject(key: String) {
        sharedPreferencesEditor.remove(key).apply()
    }

    override fun count(): Long {
        // Counts every key in the preferences file, whatever wrote it.
        return sharedPreferences.all.size.toLong()
    }
}
