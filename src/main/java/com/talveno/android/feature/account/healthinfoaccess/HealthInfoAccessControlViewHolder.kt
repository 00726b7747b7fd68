/*
 * Looks up each row's views once, when the holder is created. The adapter's bind step then writes
 * text, switch state and click handlers straight into these fields.
 */
package com.talveno.android.feature.account.healthinfoaccess

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class HealthInfoAccessControlViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    val rootView: LinearLayout = view.findViewById<LinearLayout>(R.id.rootView)
    val groupNameTv: TextView = view.findViewById<TextView>(R.id.groupNameTv)
    val consentSwitch: SwitchCompat = view.findViewById<SwitchCompat>(R.id.consentSwitch)
    val accesorTypeTv: TextView = view.findViewById<TextView>(R.id.accesorTypeTv)
    /**
     * A plain View that the adapter shows over the switch to catch taps when it must not be
     * toggled.
     */
    val transparentBtn: View = view.findViewById<View>(R.id.transparentBtn)

}
