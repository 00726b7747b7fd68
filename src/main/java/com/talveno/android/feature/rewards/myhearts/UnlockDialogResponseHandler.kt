/*
 * Passes the unlock response and its bound prize to onPrizeUnlocked; the non-null assertion throws
 * if the response is null.
 */
package com.talveno.android.feature.rewards.myhearts

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.UserPrizeModel

internal class UnlockDialogResponseHandler(
    private val myHeartsFragment: MyHeartsFragment,
    private val groupPrize: GroupPrize
) :
    (ApiResponse<UserPrizeModel>?) -> Unit {

    override fun invoke(response: ApiResponse<UserPrizeModel>?) =
        myHeartsFragment.onPrizeUnlocked(response!!, groupPrize)

}
