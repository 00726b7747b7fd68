/*
 * Records a supplement answered for one membership detail, with photo ids and a mutable createdAt;
 * createdAtLocalDate recomputes a calendar date from createdAt on every read.
 */
package com.talveno.android.data.models

import java.util.Date
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

data class GroupMembershipDetailSupplement(
     val groupMembershipDetailSupplementId: String?,
     val groupMemberDetailSupplementId: String?,
    val groupMembershipDetailId: String?,

     val photoIds: List<String>?,

     val supplement: GroupMemberDetailSupplement?,

    var createdAt:Date?


){
    // Yields null when createdAt is missing or cannot be converted
    val createdAtLocalDate: LocalDate?
        get() {
            var localDate :LocalDate? = null
            try {
                // The date follows the device zone, so one instant can fall on different days on
                // different devices.
                localDate = DateTimeUtils.toInstant(createdAt).atZone(ZoneId.systemDefault()).toLocalDate()
            } catch (e: Exception) {
                localDate  =null
            }
            return localDate
        }



}
