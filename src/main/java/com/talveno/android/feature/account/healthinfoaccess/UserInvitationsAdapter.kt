/*
 * Shows a fixed list of invitations as rows with email, relationship and a colored status, and
 * passes taps on a row to an optional listener. The item count always equals the size of the list
 * passed in, and the adapter keeps no other data copy. Each bind sets the row's text and color
 * from the model and replaces the click listener.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.utils.AnalyticsHelper

class UserInvitationsAdapter(val invitations: List<UIInvitation>, val context: Context) : RecyclerView.Adapter<UserInvitationViewHolder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var mListener: OnInvitationListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserInvitationViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.row_user_invitation, parent, false)
        return UserInvitationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return invitations.size
    }

    override fun onBindViewHolder(holder: UserInvitationViewHolder, position: Int) {
        val currentInvitation = invitations[position]
        holder.emailTv.text = currentInvitation.email
        // A missing relationship shows as two spaces.
        holder.relationTv.text = currentInvitation.relationship?.display ?: "  "
        holder.statusTv.text = currentInvitation.statusText
        // statusTextColorResId must be a color resource id; it is resolved with no theme.
        holder.statusTv.setTextColor(ResourcesCompat.getColor(context.resources, currentInvitation.statusTextColorResId, null))

        holder.rootContainer.setOnClickListener {
            // Captures this row's invitation, and rebinding replaces the listener so a recycled
            // view never reports the previous item.
            mListener?.onInvitationClick(currentInvitation)
        }

        AnalyticsHelper.ignoreView(holder.rootContainer)
    }


}
