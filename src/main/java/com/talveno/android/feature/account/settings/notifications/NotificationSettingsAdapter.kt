/*
 * Renders NotificationSettingItem rows, choosing one of four layouts per item: a tap row with an
 * on marker, a string value, a minute value, or a switch. Switch changes write straight into the
 * item, while the other rows forward taps to notificationSettingItemClickListener. The activity
 * therefore reads the edited items back from settingItems when saving.
 */
package com.talveno.android.feature.account.settings.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.NotificationSettingItem
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlinx.android.synthetic.main.row_notification_setting.view.*

class NotificationSettingsAdapter(
    var settingItems: List<NotificationSettingItem>,
    val mContext: Context
) : BaseAdapter() {

    // Set by the activity after construction; while it is null, taps on value rows and tap rows do
    // nothing.
    var notificationSettingItemClickListener: NotificationSettingItemClickListener? = null


    override fun getItem(position: Int): Any {
        return settingItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return settingItems.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.row_notification_setting, parent, false)

        val currentItem = settingItems[position]


        rowView.findViewById<TextView>(R.id.menuItemName).text = currentItem.name

        // The checks run in this order. An item with canOnlyBeTurnedOn ignores its values, and an
        // item with both a string and an int value shows the string.
        if (currentItem.canOnlyBeTurnedOn) {
            rowView.itemSwitch.toGoneVisibility()
            rowView.itemValueTv.toGoneVisibility()

            if (currentItem.isOn) {
                rowView.onIv.toVisibleVisibility()
            } else {
                rowView.onIv.toGoneVisibility()
            }

            rowView.setOnClickListener {
                notificationSettingItemClickListener?.onItemClick(currentItem)
            }

        } else if (currentItem.valueStringSelected != null) {
            rowView.itemSwitch.toGoneVisibility()
            rowView.onIv.toGoneVisibility()
            rowView.itemValueTv.toVisibleVisibility()

            rowView.itemValueTv.text = currentItem.valueStringSelected

            rowView.setOnClickListener {
                notificationSettingItemClickListener?.onItemClick(currentItem)
            }

        } else if (currentItem.valueIntSelected != null) {
            rowView.itemSwitch.toGoneVisibility()
            rowView.onIv.toGoneVisibility()
            rowView.itemValueTv.toVisibleVisibility()

            // Zero means the reminder is off and shows as never; any other number shows as
            // minutes, so 15 becomes the x_minutes text for 15.
            rowView.itemValueTv.text = when (currentItem.valueIntSelected) {
                0 -> mContext.getString(R.string.never)
                else -> mContext.getString(R.string.x_minutes, currentItem.valueIntSelected)
            }

            rowView.setOnClickListener {
                notificationSettingItemClickListener?.onItemClick(currentItem)
            }

        } else {
            rowView.itemSwitch.toVisibleVisibility()
            rowView.onIv.toGoneVisibility()
            rowView.itemSwitch.isEnabled = true
            rowView.itemValueTv.toGoneVisibility()

            // Rows are recycled through convertView, so the previous item's listener is removed
            // before isChecked is set; otherwise setting it would write this item's state into the
            // earlier item.
            rowView.itemSwitch.setOnCheckedChangeListener(null)
            rowView.itemSwitch.isChecked = currentItem.isOn

            rowView.itemSwitch.setOnCheckedChangeListener { _, isChecked ->
                currentItem.isOn = isChecked
            }

            // Replaces any click listener left on a recycled row, so tapping a switch row does not
            // open another item's dialog.
            rowView.setOnClickListener {}
        }

        return rowView
    }
}
