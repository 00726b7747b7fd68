/*
 * Operation kinds, serialized by Gson as "add", "modify" and "remove".
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

enum class OperationType {
    @SerializedName("add")
    ADD,
    @SerializedName("modify")
    MODIFY,
    @SerializedName("remove")
    REMOVE

}
