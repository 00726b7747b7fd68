package com.talveno.android.feature.health.hub.measurements

import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity

/**
 * Shows the measurements the user tracks, with their latest results and goals.
 */
class MyMeasurementsResultsTabActivity : BaseCommonActivity() {
    override fun getToolbarTitle(): String = getString(R.string.my_measurements)

    override fun getMainFragment(): Fragment = MyMeasurementResultsTabFragment.newInstance()
}
