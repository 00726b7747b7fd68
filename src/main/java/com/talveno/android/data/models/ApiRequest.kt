/*
 * Wraps a request payload of any type in one mutable data field.
 */
package com.talveno.android.data.models

data class ApiRequest<T>(
    var data: T
)
