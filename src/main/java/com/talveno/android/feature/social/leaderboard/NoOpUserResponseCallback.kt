package com.talveno.android.feature.social.leaderboard

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.User

// Observer for the user response that ignores every value
internal object NoOpUserResponseCallback : Function1<ApiResponse<User>?, Unit> {
    /**
     * The parameter is nullable, so a null emission is accepted without throwing.
     */
    override fun invoke(response: ApiResponse<User>?) { }
}
