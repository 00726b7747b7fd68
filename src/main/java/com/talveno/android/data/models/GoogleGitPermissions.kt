/*
 * Pairs a sync switch with measurement ids; an id is permitted only while the switch is on and
 * listed.
 */
package com.talveno.android.data.models

import java.util.ArrayList

data class GoogleGitPermissions(
    var canSync: Boolean,
    var measurementList: ArrayList<String>
) {

    fun hasPermission(measurmentId: String): Boolean {
        return canSync && measurementList.contains(measurmentId)
    }

    fun addPermission(measurmentId: String) {
        // Set first so hasPermission reduces to the list check, keeping ids unique.
        canSync = true
        if (hasPermission(measurmentId)) {
            return
        } else {
            measurementList.add(measurmentId)
        }
    }

    fun removePermission(measurmentId: String) {
        measurementList.remove(measurmentId)
    }

    fun revokeAllPermission() {
        canSync = false
    }


}
