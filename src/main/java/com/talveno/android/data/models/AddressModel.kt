/*
 * Holds a user's postal address; every field is nullable and country defaults to Australia.
 */
package com.talveno.android.data.models

data class AddressModel(
        var addressId: String?,
        var userId: String?,
        var addressLine: String?,
        var city: String?,
        var state: String?,
        var postCode: String?,
        var country: String? = "Australia"
)
