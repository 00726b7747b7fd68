/*
 * Caches the views of one prize row: a group heading, the prize container, image, name, status
 * text and icon, a price label and an on/off switch. Each findViewById runs once at construction,
 * so binding a recycled row only sets values on these fields.
 */
package com.talveno.android.feature.rewards.myhearts

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class GroupPrizesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val groupHeaderTv: TextView = view.findViewById(R.id.groupHeaderTv)
    val prizeContainer: LinearLayout = view.findViewById(R.id.prizeContainer)
    val rewardImageIv: ImageView = view.findViewById(R.id.rewardImageIv)
    val rewardNameTv: TextView = view.findViewById(R.id.rewardNameTv)
    val rewardStatusTv: TextView = view.findViewById(R.id.rewardStatusTv)
    val rewardPriceTv: TextView = view.findViewById(R.id.rewardPriceTv)
    val rewardsStatusIv: ImageView = view.findViewById(R.id.rewardsStatusIv)
    val prizeSwitch: SwitchCompat = view.findViewById(R.id.prizeSwitch)
}
