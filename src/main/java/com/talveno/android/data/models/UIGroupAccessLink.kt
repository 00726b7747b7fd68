/*
 * Holds a group's display data and consent state for an access link. Consent, link ID, type and
 * user stay mutable after creation.
 */
package com.talveno.android.data.models

data class UIGroupAccessLink (
    val groupId: String?,
    val name: String?,
    val displayName: String?,
    val logo: String?,
    val consentMessage: String?,
    var consented: Boolean,
    var accessLinkId: String?,
    var accessLinkType: AccessLinkType? = null,
    var user: User? = null,
    val isMandatory: Boolean? = false,
)
