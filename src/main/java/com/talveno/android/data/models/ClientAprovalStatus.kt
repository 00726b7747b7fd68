/*
 * Defines the approval states of a reward card and maps each one to its JSON name, a label string,
 * a tint colour, filled and outlined background drawables, and a sort rank. Gson uses the
 * @SerializedName values when reading and writing, and toString reads the same annotations, so
 * string forms match the wire values. Every resource getter is an exhaustive when, so a new
 * constant will not compile until each mapping handles it.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName
import com.talveno.android.R

enum class ClientAprovalStatus {
    @SerializedName("readyToUse") READY_TO_USE,
    @SerializedName("needsDetail") NEEDS_DETAIL,
    @SerializedName("pendingApproval") PENDING_APPROVAL,
    @SerializedName("sent") SENT,
    @SerializedName("declined") DECLINED,
    @SerializedName("archived") ARCHIVED,
    @SerializedName("readyToClaim") READY_TO_CLAIM;

    // Uses the @SerializedName value, falling back to the constant name.
    override fun toString(): String{
        // getField looks up the public static field backing this constant. If reflection fails,
        // the exception is swallowed and the plain constant name is returned, such as
        // "READY_TO_USE".
        try {
            val field = this.javaClass.getField(this.name)
            val annotations = field.annotations
            for (annotation in annotations) {
                if (annotation is SerializedName) {
                    return annotation.value
                }
            }
        } catch (e: Exception) {
        }


        return super.toString()
    }

    /**
     * String resource ID for the status label shown to the user.
     */
    val userString: Int
        get() {
        return when (this) {
            READY_TO_USE -> R.string.ready_to_use
            NEEDS_DETAIL -> R.string.needs_details
            PENDING_APPROVAL -> R.string.pending_approval
            SENT -> R.string.sent
            DECLINED -> R.string.declined
            ARCHIVED -> R.string.archived
            READY_TO_CLAIM -> R.string.ready_to_claim
        }
    }

    /**
     * Colour resource ID. NEEDS_DETAIL and ARCHIVED both use pink, so tint alone cannot tell them
     * apart.
     */
    val userTintColor: Int
        get() {
        return when (this) {
            READY_TO_USE -> R.color.darkGreen
            NEEDS_DETAIL -> R.color.pink
            PENDING_APPROVAL -> R.color.orange
            SENT -> R.color.darkBlue
            DECLINED -> R.color.red
            ARCHIVED -> R.color.pink
            READY_TO_CLAIM -> R.color.green
        }
    }

    /**
     * Filled card background drawable, in the same colour per constant as userTintColor.
     */
    val backgroundColorRes: Int
        get() {
        return when (this) {
            READY_TO_USE -> R.drawable.rewards_card_dark_green_background
            NEEDS_DETAIL -> R.drawable.rewards_card_pink_background
            PENDING_APPROVAL -> R.drawable.rewards_card_orange_background
            SENT -> R.drawable.rewards_card_darkblue_background
            DECLINED -> R.drawable.rewards_card_red_background
            ARCHIVED -> R.drawable.rewards_card_pink_background
            READY_TO_CLAIM -> R.drawable.rewards_card_green_background
        }
    }

    /**
     * Outlined variant of backgroundColorRes, using the same colour for each constant.
     */
    val outlinedBackgroundColorRes: Int
        get() {
        return when (this) {
            READY_TO_USE -> R.drawable.rewards_card_dark_green_outline_background
            NEEDS_DETAIL -> R.drawable.rewards_card_pink_outline_background
            PENDING_APPROVAL -> R.drawable.rewards_card_orange_outline_background
            SENT -> R.drawable.rewards_card_darkblue_outline_background
            DECLINED -> R.drawable.rewards_card_red_outline_background
            ARCHIVED -> R.drawable.rewards_card_pink_outline_background
            READY_TO_CLAIM -> R.drawable.rewards_card_green_outline_background
        }
    }

    /**
     * Display rank that differs from declaration order. Each value from 0 to 6 is used exactly
     * once, so an ascending sort gives READY_TO_USE, READY_TO_CLAIM, NEEDS_DETAIL, SENT,
     * PENDING_APPROVAL, DECLINED, ARCHIVED.
     */
    val userOrder: Int
        get() {
        return when (this) {
            READY_TO_USE -> 0
            NEEDS_DETAIL -> 2
            PENDING_APPROVAL -> 4
            SENT -> 3
            DECLINED -> 5
            ARCHIVED -> 6
            READY_TO_CLAIM -> 1
        }
    }
}
