/*
 * Runs a two-step document-scan flow: setupViews loads the photo fragment, and when the view model
 * publishes possible matches, the activity pushes a processing fragment and retitles the toolbar
 * for confirmation. The onCreate observer reads the lateinit view model field, so
 * initializeViewModels must assign it first or that access throws. Back presses pop one step and
 * restore the scan title.
 */
package com.talveno.android.feature.today.tasks.measurement

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation

class OCRMeasurementDocumentActivity : BaseActivity() {

    lateinit var ocrPossibleMatchesViewModel: OCRPossibleMatchesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to the generic measurement label when the caller passes no name.
        val measurementName = intent.getStringExtra(EXTRA_MEASUREMENT_NAME) ?: getString(R.string.measurement)

        // Once possible matches arrive, move on to the confirmation step
        ocrPossibleMatchesViewModel.getLivePossibleMatches().observe(this, Observer {

            // Keeps repeated match emissions from stacking a second processing fragment.
            if (supportFragmentManager.fragments.none { it is OcrMeasurementProcessingFragment }) {
                replaceFragment(OcrMeasurementProcessingFragment.newInstance(measurementName),
                        null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT)
            }
            findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.confirm_values)
        })

        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.scan_document)
    }

    override fun initializeViewModels() {

        ocrPossibleMatchesViewModel = ViewModelProviders.of(this, viewModelFactory).get(OCRPossibleMatchesViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_ocr_measurement_document)
    }

    override fun setupViews() {

        loadFragment(OCRMeasurementPhotoFragment.newInstance(), null)
    }

    override fun onBackPressed() {

        // With more than one back-stack entry, pop one and restore the scan title; otherwise the
        // default back handling runs.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
            findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.scan_document)

        } else {
            super.onBackPressed()
        }
    }
}
