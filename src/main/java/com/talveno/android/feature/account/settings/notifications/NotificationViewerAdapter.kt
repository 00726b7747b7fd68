/*
 * Binds notifications to list rows, inflating a row only when no recycled view is given. Each row
 * shows the time as a date and clock time, the body text, and a follow-up label shown only for
 * reminders.
 */
package com.talveno.android.feature.account.settings.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.NotificationModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationViewerAdapter(val mContext: Context, val notificationList: List<NotificationModel>) : BaseAdapter() {
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var row = view
        if(row == null) row = LayoutInflater.from(mContext).inflate(R.layout.row_notification_viewer, parent, false)
        val notification = notificationList[position]

        val date = Date(notification.time)

        // Builds a day-first date, then on a second line a 12-hour time; Locale.US keeps the AM/PM
        // marker in English.
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy\nhh:mm a", Locale.US)

        row!!.findViewById<TextView>(R.id.notificationTimeTv).text = simpleDateFormat.format(date)
        row.findViewById<TextView>(R.id.notificationTextTv).text = notification.body

        // A null isReminder counts as not a reminder, so the label is removed from the layout.
        row.findViewById<TextView>(R.id.followUpText).visibility = if(notification.isReminder == true) View.VISIBLE else View.GONE

        return row
    }

    override fun getItem(position: Int) = notificationList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = notificationList.size
}
