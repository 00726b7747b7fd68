/*
 * An add or remove marker that Gson writes and reads as "add" or "remove".
 */
package com.talveno.android.data

import com.google.gson.annotations.SerializedName

enum class FirebaseTokenOperationType {
    @SerializedName("add")
    ADD,
    @SerializedName("remove")
    REMOVE
}
