/*
 * Sponsor details plus member detail pairs, each with an optional membership entry.
 */
package com.talveno.android.data.models

data class SponsorModel(

    val name: String? = null,

    val programDescription: String? = null,

    val disclosureMessage: String? = null,

    val logo: String? = null,

    val memberDetails : List<Pair<GroupMemberDetails, GroupMembershipDetail?>> = emptyList(),

    val isPremium : Boolean

    ) {
    fun allMemberDetailsFilled() : Boolean{
        // An empty list counts as filled; otherwise any null or blank value fails.
        if(memberDetails.isEmpty()) return true;

        return memberDetails.all { (_, detail) ->
            !detail?.value.isNullOrBlank()
        }
    }
}
