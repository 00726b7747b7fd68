package com.talveno.android.feature.health.history.daydetail

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper

const val ARG_HISTORY_FOR_DATE = "argHistoryForDate"
const val ARG_MIN_HISTORY = "argMinHistory"
const val ARG_MAX_HISTORY = "argMaxHistory"


class DayHistoryDetailActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_day_history_detail)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.task_completion_summary)
        }
        // A missing extra, or one not stored as a String, is passed on as null, so the fragment
        // falls back to its own default.
        val historyForDate = intent.getStringExtra(ARG_HISTORY_FOR_DATE)
        val minHistory = intent.getStringExtra(ARG_MIN_HISTORY)
        val maxHistory = intent.getStringExtra(ARG_MAX_HISTORY)

       loadFragment(DayHistoryDetailFragment.newInstance(historyForDate,minHistory,maxHistory),null)
    }

    override fun initializeViewModels() {
    }

    /**
     * Toolbar home and system back both log HISTORY_BACK before leaving, so either exit path is
     * counted.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.HISTORY_BACK)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.HISTORY_BACK)
        super.onBackPressed()
    }
}
