/*
 * Kinds of member details; Gson maps the JSON strings "none", "Text" and "Photo" onto them.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class MemberDetailsType {
    @SerializedName("none") NONE,
    @SerializedName("Text") TEXT,
    @SerializedName("Photo") PHOTO
}
