/*
 * Picks which locales the app offers for each country region. US and US_DEMO list US English first
 * and suggest it, while every other region puts Australian English first and suggests that. Both
 * lists hold the same three locales and only the order differs, so the first entry always equals
 * getSuggestedLocale for the same region.
 */
package com.talveno.android.utils

import com.talveno.android.data.models.CountryRegion
import java.util.Locale

object LocaleHelper {
    private val englishUSLocale = Locale.US
    private val englishAULocale = Locale("en", "AU")
    private val spanishLocale = Locale("es", "US")

    fun getAvailableLocales(region: CountryRegion): List<Locale> {
        return when (region) {
            CountryRegion.US,
            CountryRegion.US_DEMO -> {
                listOf(englishUSLocale, englishAULocale, spanishLocale)
            }
            else -> {
                listOf(englishAULocale, englishUSLocale, spanishLocale)
            }
        }
    }

    fun getSuggestedLocale(region: CountryRegion): Locale {
        return when (region) {
            CountryRegion.US,
            CountryRegion.US_DEMO -> englishUSLocale
            else -> englishAULocale
        }
    }
}
