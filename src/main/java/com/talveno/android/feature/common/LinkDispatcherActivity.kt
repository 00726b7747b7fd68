/*
 * Routes an incoming link to MainActivity when stored credentials are valid, or otherwise to
 * SplashActivity. It passes the original intent's data URI along and then finishes itself.
 */
package com.talveno.android.feature.common

import android.content.Intent
import android.os.Bundle

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.preauth.splash.SplashActivity

import javax.inject.Inject

class LinkDispatcherActivity : BaseActivity() {

    @Inject
    lateinit var credentialsManager: PerxCredentialsManager

    /**
     * Initialize [TalveNoApplication.appComponent] reference and check for stored credentials.
     * If credentials are available, propagate this event to [MainActivity]
     * else, propagate it to [SplashActivity]
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as TalveNoApplication).appComponent.inject(this)
        val intent = if (credentialsManager.hasValidCredentials()) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, SplashActivity::class.java)
        }
        // Only the data URI is copied; extras and flags of the incoming intent are not forwarded.
        intent.data = this.intent.data
        this.startActivity(intent)
        this.finish()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_empty)
    }

    override fun initializeViewModels() {
        // No-op
    }

    override fun setupViews() {
        // No-op
    }
}
