/*
 * Shows an offline screen whose retry button swaps to a progress bar, waits 1.5 seconds, then
 * either restores the button or finishes with RESULT_OK once a connection is found.
 */
package com.talveno.android.feature.preauth

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

class OfflineActivity : BaseActivity() {

    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    /**
     * Injects systemResourceProvider before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as TalveNoApplication).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_offline)
    }

    override fun setupViews() {
        findViewById<Button>(R.id.retryBtn).setOnClickListener { onRetryClick() }
    }

    private fun onRetryClick() {
        findViewById<Button>(R.id.retryBtn)!!.toGoneVisibility()
        findViewById<ProgressBar>(R.id.progressBar)!!.toVisibleVisibility()

        // The connection is checked only after the 1500 ms delay posted on the button; with no
        // connection the views swap back so the user can retry, otherwise the caller receives
        // RESULT_OK.
        findViewById<Button>(R.id.retryBtn)!!.postDelayed(
            {
                if (!systemResourceProvider.hasInternetConnection()) {
                    findViewById<Button>(R.id.retryBtn)!!.toVisibleVisibility()
                    findViewById<ProgressBar>(R.id.progressBar)!!.toGoneVisibility()
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            },
            1500
        )
    }

    override fun initializeViewModels() {
    }
}
