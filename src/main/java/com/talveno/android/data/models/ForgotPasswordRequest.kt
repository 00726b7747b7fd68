/*
 * Builds an account lookup support request that carries only an email address.
 */
package com.talveno.android.data.models

class ForgotPasswordRequest(
    val email: String
) : SupportRequest("accountLookup")
