/*
 * Shows the notification list kept in local storage under "notificationList" in a read-only
 * ListView, or an empty list when nothing is stored.
 */
package com.talveno.android.feature.account.settings.notifications

import com.google.gson.reflect.TypeToken
import com.talveno.android.R
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.feature.common.base.BaseActivity
import android.widget.ListView

class NotificationListViewerActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_notification_list_viewer)
    }

    override fun setupViews() {
        // The TypeToken keeps the ArrayList's element type at runtime, which a plain class literal
        // would lose to erasure.
        val notificationType = object : TypeToken<ArrayList<NotificationModel>>() {}.type
        val notificationList = localDataManager.getObject("notificationList", notificationType) ?: ArrayList<NotificationModel>()

        val notificationAdapter = NotificationViewerAdapter(this, notificationList)
        findViewById<ListView>(R.id.notificationLv).adapter = notificationAdapter
    }

    override fun initializeViewModels() {

    }
}
