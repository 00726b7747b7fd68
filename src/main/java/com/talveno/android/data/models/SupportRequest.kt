package com.talveno.android.data.models

/**
 * Body of POST support; type names the kind of support asked for (e.g. "accountLookup").
 */
open class SupportRequest(
    val type: String
)
