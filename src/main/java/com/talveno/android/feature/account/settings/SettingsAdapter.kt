/*
 * Draws SettingItem rows for a ListView, each showing a label with either a switch or a check
 * image. Row taps and switch flips are forwarded to a single listener set by the owning screen. A
 * flip also writes the new state into the item itself, so the list always holds the current
 * values.
 */
package com.talveno.android.feature.account.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.talveno.android.R
import com.talveno.android.data.models.SettingItem
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

/**
 * The list is read on every call, so items changed in place appear after notifyDataSetChanged.
 */
class SettingsAdapter(var settingItems: List<SettingItem>, val mContext: Context): BaseAdapter() {

    /**
     * Stays null until the owner assigns it; events are dropped while it is null.
     */
    var onSettingClickListener: OnSettingClickListener? = null

    override fun getCount(): Int {
        return settingItems.size
    }

    override fun getItem(position: Int): Any {
        return settingItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows are reused, so every view property below must be set again for each item.
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.row_settings, parent, false)

        val item = settingItems[position]

        view.findViewById<TextView>(R.id.settingTv).text = item.name
        // Clearing the old listener first matters: otherwise setting isChecked on a recycled row
        // would fire the previous item's listener and report a change nobody made.
        view.findViewById<SwitchCompat>(R.id.settingToggleBtn).setOnCheckedChangeListener(null)
        view.findViewById<SwitchCompat>(R.id.settingToggleBtn).isChecked = item.isOn

        view.setOnClickListener {
            onSettingClickListener?.onSettingClick(item)
        }
        // Captures this position's item, stores the new state in it, then notifies.
        view.findViewById<SwitchCompat>(R.id.settingToggleBtn).setOnCheckedChangeListener { _, b ->
            item.isOn = b
            onSettingClickListener?.onSettingChanged(item)
        }
        // Items that can only be turned on get no switch; they show the check image once on and
        // nothing while off.
        if(item.canOnlyBeSetOn) {
            view.findViewById<SwitchCompat>(R.id.settingToggleBtn).toGoneVisibility()
            if (item.isOn) {
                view.findViewById<ImageView>(R.id.settingSetBtn).toVisibleVisibility()
            } else {
                view.findViewById<ImageView>(R.id.settingSetBtn).toGoneVisibility()
            }
        } else {
            // Resets the visibility a recycled row may have kept from an on-only item.
            view.findViewById<SwitchCompat>(R.id.settingToggleBtn).toVisibleVisibility()
            view.findViewById<ImageView>(R.id.settingSetBtn).toGoneVisibility()
        }
        view.findViewById<SwitchCompat>(R.id.settingToggleBtn).setOnClickListener { }


        return view
    }
}
