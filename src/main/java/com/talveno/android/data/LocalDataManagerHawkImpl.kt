/*
 * Implements LocalDataManager by passing each call straight to Hawk's static key-value API. The
 * constructor initialises Hawk, so it is ready before any read or write.
 */
package com.talveno.android.data

import android.content.Context
import com.orhanobut.hawk.Hawk
import java.lang.reflect.Type

class LocalDataManagerHawkImpl(context: Context) : LocalDataManager {

    init {
        Hawk.init(context).build()
    }

    override fun saveObject(key: String, valueObject: Any) {
        Hawk.put(key, valueObject)
    }

    /**
     * Hawk.get looks up by key only, so the type argument is not used.
     */
    override fun <T> getObject(key: String, type: Type): T {
        return Hawk.get(key)
    }

    override fun <T : Any> getObject(key: String, type: Type, defaultValue: T): T {
        return Hawk.get(key, defaultValue)
    }

    override fun containsObject(key: String): Boolean {
        return Hawk.contains(key)
    }

    override fun clearAllObjects(): Boolean {
        return Hawk.deleteAll()
    }

    override fun removeObject(key: String) {
        Hawk.delete(key)
    }

    override fun count(): Long {
        return Hawk.count()
    }
}
