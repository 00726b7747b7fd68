/*
 * Singleton callback for user responses whose invoke has an empty body, so success and failure are
 * both dropped.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User

internal object IgnoreUserResponse : Function1<ApiResponse<User>, Unit> {
    override fun invoke(p1: ApiResponse<User>) {
        // The response is deliberately ignored.
    }

}
