/*
 * Forwards any toggle response, including a failed or null one, to the fragment's unlock-back
 * completion for the bound prize, ignoring the response itself.
 */
package com.talveno.android.feature.rewards.myhearts

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.UserPrizeModel

internal class UnlockBackFinishedCallback(
    private val myHeartsFragment: MyHeartsFragment,
    private val groupPrize: GroupPrize
) : (ApiResponse<UserPrizeModel>?) -> Unit {

    override fun invoke(response: ApiResponse<UserPrizeModel>?) {
        myHeartsFragment.onUnlockBackFinished(groupPrize)
    }
}
