/*
 * Describes one detail field a group asks members for, with validation text, optional hint and
 * linkedField, and a supplement list; required is the only mutable flag, defaulting false.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class GroupMemberDetails(
                      val groupMemberDetailId: String,
                      val name: String,
                      val validation: String,
                      var required: Boolean = false,
                      val multiple: Boolean = false,
                      val groupId: String,
                      val hint: String?,
                      val supplements: List<GroupMemberDetailSupplement>,
                      val linkedField: String?,
    val isExternalId: Boolean = false
) {


}
