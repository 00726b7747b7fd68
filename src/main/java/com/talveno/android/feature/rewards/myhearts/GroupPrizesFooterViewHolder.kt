/*
 * Caches the views of a list footer row: eight prize image slots, a button, a root container and a
 * message label, all found once at construction.
 */
package com.talveno.android.feature.rewards.myhearts

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class GroupPrizesFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Kept as a list so binding code can fill the slots by index 0 to 7, in the order of the
     * randomPrize1 to randomPrize8 ids.
     */
    val prizesList = listOf(
        view.findViewById<ImageView>(R.id.randomPrize1),
        view.findViewById<ImageView>(R.id.randomPrize2),
        view.findViewById<ImageView>(R.id.randomPrize3),
        view.findViewById<ImageView>(R.id.randomPrize4),
        view.findViewById<ImageView>(R.id.randomPrize5),
        view.findViewById<ImageView>(R.id.randomPrize6),
        view.findViewById<ImageView>(R.id.randomPrize7),
        view.findViewById<ImageView>(R.id.randomPrize8)
    )
    val findSponsorBtn: Button = view.findViewById(R.id.findSponsorBtn)
    val rootContainer: LinearLayout = view.findViewById(R.id.rootContainer)
    val footerMessageTv: TextView = view.findViewById(R.id.footerMessageTv)
}
