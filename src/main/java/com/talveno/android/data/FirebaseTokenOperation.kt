/*
 * Pairs a token value with whether it is to be added or removed.
 */
package com.talveno.android.data

data class FirebaseTokenOperation(
        val op: FirebaseTokenOperationType,
        val value: String
)
