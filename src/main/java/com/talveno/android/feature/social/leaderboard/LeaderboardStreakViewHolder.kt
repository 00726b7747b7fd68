/*
 * Holds a streak leaderboard row's background layout and its rank, username and points text views,
 * each looked up once when the holder is created.
 */
package com.talveno.android.feature.social.leaderboard

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class LeaderboardStreakViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    val rowBackground = view.findViewById(R.id.rowBackground) as LinearLayout
    val rankTv = view.findViewById(R.id.rankTv) as TextView
    val usernameTv = view.findViewById(R.id.usernameTv) as TextView
    val pointsTv = view.findViewById(R.id.pointsTv) as TextView
}
