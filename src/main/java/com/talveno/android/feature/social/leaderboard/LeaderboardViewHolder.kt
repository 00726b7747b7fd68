/*
 * Holds the views of one leaderboard row. Each view is looked up by id once, when the holder is
 * created, so binding can set text, background and progress without searching again.
 */
package com.talveno.android.feature.social.leaderboard

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.talveno.android.R

class LeaderboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val rowBackground: LinearLayout = view.findViewById(R.id.rowBackground)
    val rankTv: TextView = view.findViewById(R.id.rankTv)
    val usernameTv: TextView = view.findViewById(R.id.usernameTv)
    val pointsTv: TextView = view.findViewById(R.id.pointsTv)
    val pointsProgress: RoundCornerProgressBar = view.findViewById(R.id.pointsProgress)

}
