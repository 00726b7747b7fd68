/*
 * Caches a list header row's button and root container, looked up once when the holder is created
 * so that binding can reuse them.
 */
package com.talveno.android.feature.rewards.myhearts

import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class FindSponsorHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val findSponsorBtn: Button = view.findViewById(R.id.findSponsorBtn)
    val rootContainer: LinearLayout = view.findViewById(R.id.rootContainer)
}
