/*
 * Shows one row per group with a consent switch and the accessor type, and sends consent changes
 * to an optional listener. onBindViewHolder clears any leftover switch listener before it sets the
 * row's state. A mandatory group that is already consented gets a disabled switch and a visible
 * overlay whose taps go to onMandatoryConsentClick. Every other row gets an enabled switch that
 * writes its new value into the shared list item.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R
import com.talveno.android.data.models.UIGroupAccessLink
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

class HealthInfoAccessControlAdapter(val groups : List<UIGroupAccessLink>, val context : Context) : RecyclerView.Adapter<HealthInfoAccessControlViewHolder>(){

    /**
     * Optional. When it is null, flipping a switch still updates the group's consented flag, but
     * nothing is told.
     */
    var onHealthAccessListener : OnHealthAccessListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthInfoAccessControlViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_health_info_access_control, parent, false)

        return HealthInfoAccessControlViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groups.count()
    }

    override fun onBindViewHolder(holder: HealthInfoAccessControlViewHolder, position: Int) {
        val linkGroup = groups[position]
        // Falls back to name when displayName is null.
        holder.groupNameTv.text = linkGroup.displayName ?: linkGroup.name
        // Drop the listener of a recycled row so setting the state doesn't report it for another group
        holder.consentSwitch.setOnCheckedChangeListener(null)
        holder.consentSwitch.isChecked = linkGroup.consented
        // An empty string is shown when there is no access link type.
        holder.accesorTypeTv.text = linkGroup.accessLinkType?.display ?: ""

        // isMandatory is nullable, so null counts as not mandatory. An unconsented mandatory group
        // stays switchable until it is turned on.
        if(linkGroup.isMandatory == true && linkGroup.consented){
            // A consented mandatory group can't be switched off; the overlay catches the taps instead
            holder.consentSwitch.isEnabled = false
            holder.transparentBtn.toVisibleVisibility()
            holder.transparentBtn.setOnClickListener {
                onHealthAccessListener?.onMandatoryConsentClick(linkGroup)
            }
        }
        else{
            holder.consentSwitch.isEnabled = true
            // A recycled row may still hold the mandatory-tap handler, so it is replaced and the
            // overlay hidden to let taps reach the switch.
            holder.transparentBtn.setOnClickListener { }
            holder.transparentBtn.toInvisibleVisibility()
            holder.consentSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                linkGroup.consented = isChecked
                onHealthAccessListener?.onConsentChanged(linkGroup)
            }
        }


        AnalyticsHelper.ignoreView(holder.rootView)
    }
}
