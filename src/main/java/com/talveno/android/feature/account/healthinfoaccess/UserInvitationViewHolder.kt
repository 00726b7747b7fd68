/*
 * Holds the row container and the three text views of an invitation row, looked up once per
 * inflated row so that binding can reuse them.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class UserInvitationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootContainer: LinearLayout = view.findViewById(R.id.rootContainer)
    val emailTv: TextView = view.findViewById(R.id.emailTv)
    val relationTv: TextView = view.findViewById(R.id.relationTv)
    val statusTv: TextView = view.findViewById(R.id.statusTv)

}
