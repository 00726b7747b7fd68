package com.talveno.android.data.models

/**
 * How a legal consent is given: by ticking a box or by signing. Names match the server values.
 */
enum class ConsentMethod {
    checkbox,
    signing
}
