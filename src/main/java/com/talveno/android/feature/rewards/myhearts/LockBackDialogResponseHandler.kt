/*
 * Handles the server reply to switching an unlocked prize off, as a function object bound to one
 * fragment and one group prize. On SUCCESS it hides the loading indicator, marks the prize
 * disabled, redraws the whole list and logs a toggle event with enabled false. Any other outcome,
 * a null response included, hides loading and shows a warning dialog carrying the response
 * message.
 */
package com.talveno.android.feature.rewards.myhearts

import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserPrizeModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty

internal class LockBackDialogResponseHandler(
    private val myHeartsFragment: MyHeartsFragment,
    private val groupPrize: GroupPrize
) :
    (ApiResponse<UserPrizeModel>?) -> Unit {

    override fun invoke(response: ApiResponse<UserPrizeModel>?) {
        // A null response compares unequal to SUCCESS, so it takes the warning branch.
        if (response?.responseStatus == ResponseStatus.SUCCESS) {
            myHeartsFragment.hideLoading()

            groupPrize.enabled = false
            myHeartsFragment.rewardsRv.adapter?.notifyDataSetChanged()

            AnalyticsHelper.trackEvent(
                AnalyticsEvents.TOGGLE_STORE_ITEM, hashMapOf(
                    AnalyticsProperty.STORE_ITEM_TYPE to AnalyticsProperty.PRIZE.value,
                    AnalyticsProperty.STORE_ITEM_REFERENCE_ID to groupPrize.groupPrizeId,
                    AnalyticsProperty.STORE_ITEM_NAME to groupPrize.prize.name,
                    AnalyticsProperty.STORE_ITEM_PRICE to groupPrize.prize.heartPrice,
                    AnalyticsProperty.STORE_ITEM_CURRENCY to AnalyticsProperty.HEART.value,
                    AnalyticsProperty.STORE_ITEM_ENABLED to false
                )
            )
        } else {
            myHeartsFragment.hideLoading()
            val dialog = ConfirmationDialogFragment.newWarningInstance(
                myHeartsFragment.getString(R.string.sorry),
                response?.message,
                myHeartsFragment.getString(R.string.ok),
                null
            )
            // commitNowAllowingStateLoss adds the dialog synchronously and does not throw once
            // state has been saved, but the dialog may then be missing after a restore.
            myHeartsFragment.childFragmentManager.beginTransaction()
                .add(dialog, null)
                .commitNowAllowingStateLoss()

        }
    }

}
