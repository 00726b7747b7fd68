/*
 * Lists the approval states. Each @SerializedName gives the lowercase snake_case string Gson reads
 * and writes for that constant.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class ApprovalStatus {
    @SerializedName("pending_earn")
    PENDING_EARN,

    @SerializedName("pending_approval")
    PENDING_APPROVAL,

    @SerializedName("pending_user_input")
    PENDING_USER_INPUT,

    @SerializedName("pending_processing")
    PENDING_PROCESSING,

    @SerializedName("closed")
    CLOSED,

    @SerializedName("denied")
    DENIED;
}
