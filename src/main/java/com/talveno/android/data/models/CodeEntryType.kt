package com.talveno.android.data.models

/**
 * How the member code reached the app: typed in, from a Branch link, or skipped.
 */
enum class CodeEntryType {
    MANUAL,
    BRANCH,
    SKIPPED
}
