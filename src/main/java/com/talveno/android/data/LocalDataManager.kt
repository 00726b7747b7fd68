package com.talveno.android.data

import java.lang.reflect.Type

/**
 * Key-value store for arbitrary objects; type gives the target type for deserialization.
 */
interface LocalDataManager {

    fun saveObject(key: String, valueObject: Any)
    fun <T> getObject(key: String, type: Type): T
    /** Same as above, with T taken from the class given (e.g. User::class.java); null when nothing is stored. */
    fun <T> getObject(key: String, type: Class<T>): T? = getObject(key, type as Type)
    fun <T : Any> getObject(key: String, type: Type, defaultValue: T): T
    fun containsObject(key: String): Boolean
    fun clearAllObjects(): Boolean
    fun removeObject(key: String)
    fun count(): Long
}
