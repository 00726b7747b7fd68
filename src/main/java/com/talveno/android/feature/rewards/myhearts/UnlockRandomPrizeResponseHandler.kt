/*
 * Passes a random-unlock response to onPrizeUnlocked with no prize, so the entry is found by
 * prizeId; a null response throws.
 */
package com.talveno.android.feature.rewards.myhearts

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserPrizeModel

internal class UnlockRandomPrizeResponseHandler(private val myHeartsFragment: MyHeartsFragment) :
    (ApiResponse<UserPrizeModel>?) -> Unit {

    override fun invoke(response: ApiResponse<UserPrizeModel>?) =
        myHeartsFragment.onPrizeUnlocked(response!!, null)
}
