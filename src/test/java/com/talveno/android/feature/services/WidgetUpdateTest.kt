/*
 * Places a PerxWidget through Robolectric's shadow AppWidgetManager, which runs its update. The
 * test then checks the Hawk flag and the alarm that starts WidgetUpdateService as a foreground
 * service. Deleting the widget must remove the flag again.
 */
package com.talveno.android.feature.services

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talveno.android.R
import com.talveno.android.feature.customviews.PerxWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 69: a widget update marks the widget active and has WidgetUpdateService started ten seconds later. */
@RunWith(RobolectricTestRunner::class)
class WidgetUpdateTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun anUpdateArmsTheWidgetServiceAndADeletionForgetsTheWidget() {
        val before = System.currentTimeMillis()
        // placing the widget on the home screen updates it (PerxWidget.onUpdate)
        val id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(PerxWidget::class.java, R.layout.perx_widget)

        assertEquals(true, Hawk.get<Boolean>("keyWidgetActive"))
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // The window allows for the time that createWidget takes: the alarm must fall 10 seconds
        // after some moment between before and this check.
        assertTrue(alarm.triggerAtTime in before + 10_000..System.currentTimeMillis() + 10_000)
        val started = shadowOf(alarm.operation)
        assertTrue(started.isForegroundService)
        assertEquals(WidgetUpdateService::class.java.name, started.savedIntent.component!!.className)

        PerxWidget().onDeleted(context, intArrayOf(id))
        // The key is removed outright rather than set to false.
        assertEquals(false, Hawk.contains("keyWidgetActive"))
    }
}
