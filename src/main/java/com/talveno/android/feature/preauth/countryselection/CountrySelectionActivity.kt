/*
 * Lets the user pick Australia or the USA; the choice is tracked as an analytics event and user
 * property, stored under keyRegion and returned to the caller as RESULT_OK.
 */
package com.talveno.android.feature.preauth.countryselection

import android.app.Activity
import android.widget.LinearLayout

import com.talveno.android.R
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty

class CountrySelectionActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_country_selection)
    }

    override fun setupViews() {
        findViewById<LinearLayout>(R.id.australiaBtn).apply {
            setOnClickListener {
                setRegion(CountryRegion.AU)
            }
        }

        findViewById<LinearLayout>(R.id.usaBtn).apply {
            setOnClickListener {
                setRegion(CountryRegion.US)
            }
        }
    }

    override fun initializeViewModels() {
    }

    /**
     * Stores region.name, e.g. "AU" or "US", rather than the enum itself, so whatever reads
     * keyRegion gets a plain string.
     */
    private fun setRegion(region: CountryRegion){
        AnalyticsHelper.trackEvent(AnalyticsEvents.REGION_BUTTON, hashMapOf(
                AnalyticsProperty.REGION to region.name
        ))
        AnalyticsHelper.setUserProperty(AnalyticsProperty.REGION, region.name)
        localDataManager.saveObject("keyRegion", region.name)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Leaving this empty keeps the screen open until a region is chosen, so the activity finishes
     * only through setRegion.
     */
    override fun onBackPressed() {
        //block back press
    }
}
