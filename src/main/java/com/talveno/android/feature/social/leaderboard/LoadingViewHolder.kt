/*
 * Holds the progress indicator view shown in the adapter's loading rows at either end of the list.
 */
package com.talveno.android.feature.social.leaderboard

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class LoadingViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val progressIndicator: ProgressBar = view.findViewById(R.id.progressIndicator)

}
