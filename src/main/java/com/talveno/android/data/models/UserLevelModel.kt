/*
 * Links a user to a level, with a mutable seen flag and an optional result id.
 */
package com.talveno.android.data.models

data class UserLevelModel (

    val userLevelId: String,
    var seen: Boolean,

    val userId: String,
    val levelId: String,

    val resultId: String?,
    val level: LevelModel

) {




}
