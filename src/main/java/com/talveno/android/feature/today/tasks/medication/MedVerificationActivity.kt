/*
 * Hosts the medication verification screen. setupViews decodes the card passed as a JSON extra. It
 * closes the screen when the rebuilt card is not READY, and otherwise loads
 * MedVerificationFragment with the card's task. When the screen was opened with a notificationId
 * extra, it also cancels that notification and shows an offline warning if there is no connection.
 */
package com.talveno.android.feature.today.tasks.medication

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.common.base.BaseActivity
import javax.inject.Inject
import timber.log.Timber

/**
 * Intent extra key whose value is a Gson JSON string of a MedCardModel, decoded in setupViews.
 */
const val ARG_MED_CARD = "argMedCard"

class MedVerificationActivity : BaseActivity() {

    override fun initializeViewModels() {
    }

    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    /**
     * Injection comes before super.onCreate so systemResourceProvider is set before setupViews
     * reads it; reading a lateinit property before it is assigned throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as TalveNoApplication).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_med_verification)
    }

    override fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.verification)

        // A missing extra gives Gson a null string, for which fromJson returns null, so the card
        // branch is skipped and the screen stays open with no fragment loaded.
        val taskModel = Gson().fromJson(intent.getStringExtra(ARG_MED_CARD), MedCardModel::class.java)
        if (taskModel != null) {
            // The READY check below uses a fresh MedCardModel built from the decoded task, not the
            // decoded card object itself.
            val medCardModel = MedCardModel(taskModel.taskModel)

            Timber.d("MED CARD TIME WINDOW: ${taskModel.taskModel.timeWindow}")

            if (medCardModel.status != TodayCardStatus.READY) {
                Timber.d("CHECKING TIME WINDOW: EXPIRED")
                finish()
            } else {
                Timber.d("CHECKING TIME WINDOW: ALL GOOD")
                loadFragment(MedVerificationFragment.newInstance(taskModel.taskModel), null)
            }
        }

            // The -1 default marks a launch that did not come from a notification, so nothing is
            // cancelled and no offline message is shown.
            val notificationId = intent.getIntExtra("notificationId", -1)
        if(notificationId != -1) {
            val notificationManager = (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            notificationManager.cancel(notificationId)
            if (!systemResourceProvider.hasInternetConnection()) {
                showMessage(getString(R.string.looks_offline), getString(R.string.med_offline_message))
            }
        }

    }

    /**
     * The toolbar's home button closes the screen; every other item falls through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
