/*
 * Links a user to a prize, with a fixed enabled flag.
 */
package com.talveno.android.data.models

data class UserPrizeModel (

    val userPrizeId: String,
    val enabled: Boolean,

    val prizeId: String,
    val userId: String

) {

}
