/*
 * Callbacks through which the rewards adapter hands prize taps and requests to load a section's
 * prizes back to its host screen.
 */
package com.talveno.android.feature.rewards.myrewards

import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.UIRewardPrize

interface OnPrizeClickListener {
    fun onPrizeClick(reward: UIRewardPrize, groupPosition: Int, childPosition: Int)
    fun onDeletePrizeClick(reward: UIRewardPrize, groupPosition: Int, childPosition: Int)
    fun onRequestGroupPrizes(clientAprovalStatus: ClientAprovalStatus)
}
