/*
 * Holds the name, icon and root layout views of one menu row, so an adapter can bind them without
 * looking them up again; the row layout must contain all three ids.
 */
package com.talveno.android.feature.health.hub

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class HubViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val menuItemName: TextView = view.findViewById(R.id.menuItemName)
    val menuItemIcon: ImageView = view.findViewById(R.id.menuItemIcon)
    val rootView: LinearLayout = view.findViewById(R.id.menuItem)
}
