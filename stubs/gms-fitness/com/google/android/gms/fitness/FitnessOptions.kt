// Stand-in for com.google.android.gms:play-services-fitness (not served): the data types (and
// read/write access) an app asks the user for, as the Google sign-in scopes they need.
package com.google.android.gms.fitness

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(private val access: Map<DataType, Set<Int>>) : GoogleSignInOptionsExtension {

    override fun getExtensionType(): Int = GoogleSignInOptionsExtension.FITNESS

    /** fitness.<area>.read or .write per data type, e.g. fitness.activity.read for steps. */
    override fun getImpliedScopes(): List<Scope> =
        access.flatMap { (type, modes) ->
            modes.map { mode -> "https://www.googleapis.com/auth/fitness.${type.scope}." + if (mode == ACCESS_WRITE) "write" else "read" }
        }.distinct().map { Scope(it) }

    override fun toBundle(): Bundle = Bundle().apply {
        putStringArrayList("scopes", ArrayList(getImpliedScopes().map { it.scopeUri }))
    }

    override fun equals(other: Any?): Boolean = other is FitnessOptions && other.access == access

    override fun hashCode(): Int = access.hashCode()

    class Builder internal constructor() {
        private val access = LinkedHashMap<DataType, MutableSet<Int>>()

        fun addDataType(dataType: DataType, accessType: Int): Builder {
            require(accessType == ACCESS_READ || accessType == ACCESS_WRITE) { "valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE" }
            access.getOrPut(dataType) { LinkedHashSet() }.add(accessType)
            return this
        }

        fun build(): FitnessOptions = FitnessOptions(access.mapValues { it.value.toSet() })
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
