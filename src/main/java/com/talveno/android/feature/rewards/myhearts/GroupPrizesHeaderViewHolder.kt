/*
 * Caches a list header row's title label, plus a container and label for a heart amount, all found
 * once when the holder is built.
 */
package com.talveno.android.feature.rewards.myhearts

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class GroupPrizesHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerTv: TextView = view.findViewById(R.id.headerTv)
    val heartInfoContainer: LinearLayout = view.findViewById(R.id.heartInfoContainer)
    val heartAmountTv: TextView = view.findViewById(R.id.heartAmountTv)
}
