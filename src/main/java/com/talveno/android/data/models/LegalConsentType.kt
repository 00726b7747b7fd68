/*
 * Kinds of legal document; Gson maps each to its snake_case JSON name.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class LegalConsentType {
    @SerializedName("terms_and_conditions")
    TERMS_AND_CONDITIONS,
    @SerializedName("privacy_policy")
    PRIVACY_POLICY
}
