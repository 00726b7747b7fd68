/*
 * Wraps a nullable map from string keys to integer time window values.
 */
package com.talveno.android.data.models

data class TimeWindow(
    val timeWindow: Map<String, Int>?
)
