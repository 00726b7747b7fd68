/*
 * Describes one ringtone choice; soundId may be null, and isSelected can change.
 */
package com.talveno.android.data.models

data class RingtoneModel(
        val id: String,
        val name: String,
        val soundId: Int?,
        var isSelected: Boolean

)
