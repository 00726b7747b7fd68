/*
 * Wraps one Boolean telling whether a code verification succeeded.
 */
package com.talveno.android.data.models

data class VerifyCodeResponse(
    val success: Boolean
)
