/*
 * Holds formatting helpers for display text. They build initials-based names, a localized count of
 * days or months from an ISO-8601 period, and English ordinal suffixes. They also produce pretty
 * JSON through Gson, expand short staging names into a server host, and map form input type names
 * to Android InputType flags.
 */
package com.talveno.android.utils

import android.content.Context
import android.text.InputType
import com.google.gson.GsonBuilder
import com.talveno.android.R
import org.threeten.bp.Period

/**
 * Example: prefix "Mx", "Ann", "Lee" gives "Mx AL"; a null prefix still leaves the leading space,
 * giving " AL", and empty names add nothing.
 */
fun makeAnonName(prefix: String?, firstName: String?, lastName: String?): String {
    val builder = StringBuilder(prefix ?: "")
    builder.append(" ")
    if (!firstName.isNullOrEmpty()) {
        builder.append(firstName.first())
    }
    if (!lastName.isNullOrEmpty()) {
        builder.append(lastName.first())
    }
    return builder.toString()
}

/**
 * Example: "Ann", "Lee" gives "Ann L"; a null first name with a last name gives " L".
 */
fun makeShortName(firstName: String?, lastName: String?): String {
    val builder = StringBuilder(firstName ?: "")
    if (!lastName.isNullOrEmpty()) {
        builder.append(" " + lastName.first())
    }
    return builder.toString()
}

// This does not check for years
fun getStringFromPeriodString(periodString: String, context: Context): String {
    val period = Period.parse(periodString)
    // Months win over days: "P1M10D" gives "1 month" and drops the days, while "P0D" gives "0
    // days". Period.parse throws on malformed input.
    return if (period.months == 0) {
        if (period.days == 1) {
            "${period.days} ${context.getString(R.string.day)}"
        } else {
            "${period.days} ${context.getString(R.string.days)}"
        }
    } else {
        if (period.months == 1) {
            "${period.months} ${context.getString(R.string.month)}"
        } else {
            "${period.months} ${context.getString(R.string.months)}"
        }
    }
}

fun Int.toOrdinal(): String =
    "$this" + if (this % 100 in 11..13) "th" else when (this % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }

fun Any?.toPrettyJson(): String =
    GsonBuilder().setPrettyPrinting().create().toJson(this)


/**
 * Expands a short internal staging name such as "qa-1" into the full
 * staging server address; any other input is returned trimmed.
 * */
fun parseCustomServerAddress(customAddress: String): String {
    var parsedResult = customAddress.trim()

    // letters, a dash, then digits only
    val regex = Regex("[A-Za-z]+-\\d+")

    // Example: " QA-7 " trims to "QA-7", matches, and is lowercased to "qa-7" before the suffix is
    // appended; "qa7" does not match and is returned unchanged.
    if (regex.matches(parsedResult)) {
        parsedResult = "${parsedResult.lowercase()}-api-au.qa.cloud.sample.example"
    }

    return parsedResult
}

fun getAndroidInputType(inputElement: String) : Int{
    // Any name not listed, including a different letter case, falls back to plain text.
    return when(inputElement) {
        "number" -> InputType.TYPE_CLASS_NUMBER
        "tel" -> InputType.TYPE_CLASS_PHONE
        "date" -> InputType.TYPE_CLASS_DATETIME
        "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        else -> InputType.TYPE_CLASS_TEXT
    }
}
