package com.syvavia.core.utils

/**
 * Query builders keep unset filters as null; the data layer wants "" for "not set".
 */
fun requiredNonNull(value: String?): String = value ?: ""
