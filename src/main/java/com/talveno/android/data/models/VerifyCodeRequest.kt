package com.talveno.android.data.models

/**
 * Body of POST verifications: the code the user received.
 */
data class VerifyCodeRequest(
    val verify: String
)
