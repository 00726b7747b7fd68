package com.talveno.android.data.models

import com.talveno.android.BuildConfig
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Regions the app serves. The stored name (Hawk "keyRegion") selects the API host, the social SDK
 * key and the postcode list. The hosts of the real regional backends are not part of the project:
 * each region takes its host from the build setting BuildConfig.API_BASE_URL.
 */
enum class CountryRegion(val poscodesId: Int) {
    AU(R.raw.postcodes),
    US(R.raw.postcodes_us),
    AU_DEMO(R.raw.postcodes),
    US_DEMO(R.raw.postcodes_us);

    /** API host (host only; scheme and port come from BuildConfig.API_BASE_URL). */
    val baseUrl: String
        get() = BuildConfig.API_BASE_URL.toHttpUrl().host

    /** API key of the social SDK for this region. */
    val amityKey: String
        get() = BuildConfig.AMITY_API_KEY

    /** The demo twin of this region when isDemo, else the plain region. */
    fun checkDemo(isDemo: Boolean): CountryRegion = when (this) {
        AU, AU_DEMO -> if (isDemo) AU_DEMO else AU
        US, US_DEMO -> if (isDemo) US_DEMO else US
    }

    companion object {
        /** The stored region; AU when none or an unknown name is stored. */
        fun getUserRegion(localDataManager: LocalDataManager): CountryRegion {
            val name = localDataManager.getObject("keyRegion", String::class.java, defaultValue = AU.name)
            return values().firstOrNull { it.name == name } ?: AU
        }
    }
}
