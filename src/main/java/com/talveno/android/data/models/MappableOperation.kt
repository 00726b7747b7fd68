/*
 * Pairs an OperationType with an optional path and a value of any type T.
 */
package com.talveno.android.data.models

data class MappableOperation<T>(
    val op: OperationType,
    val path: String?,
    val value: T
)
