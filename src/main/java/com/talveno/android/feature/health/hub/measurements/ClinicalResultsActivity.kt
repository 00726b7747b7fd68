/*
 * Hosts the measurement screens. When the intent carries a JSON-encoded user measurement under
 * ARG_USER_MEASUREMENT, it shows that measurement's results list; otherwise it shows the category
 * picker for adding or removing measurements. The activity acts as listener for its fragments. A
 * goal-setting click pushes a details fragment, and a confirmed detail pops it, saves the change
 * through ClinicalMeasurementViewModel and asks the tagged results list to refresh. Back and
 * toolbar-home presses go first to the top fragment when it implements
 * OnBackPressedFragmentInterceptor.
 */
package com.talveno.android.feature.health.hub.measurements

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.feature.common.base.OnBackPressedFragmentInterceptor
import com.talveno.android.feature.fragments.MeasurementCategoriesFragment
import com.talveno.android.feature.fragments.OnMeasurementFromCategorySelectedListener
import com.talveno.android.feature.health.schedule.addtask.measurement.MeasurementDetailsFragment
import com.talveno.android.feature.health.schedule.addtask.measurement.OnMeasurementDetailsSelectedListener
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel

/**
 * Tag given to the results list fragment in setupViews so that onMeasurementDetailsSelected can
 * find it again; it is only set on the branch with a measurement extra.
 */
private const val ARG_USER_LIST_TAG = "argUserListTag"

class ClinicalResultsActivity: BaseActivity(), OnMeasurementFromCategorySelectedListener,

    OnGoalSettingListener,
    OnMeasurementDetailsSelectedListener{

    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userViewModel.getUserWithBehavior()?.observe(this){ _ ->

        }

    }

    override fun initializeViewModels() {
        clinicalMeasurementViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            ClinicalMeasurementViewModel::class.java)

        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            UserViewModel::class.java)

    }

    override fun setContentView() {
        setContentView(R.layout.activity_clinical_results)
    }

    override fun setupViews() {

        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.my_measurements)

        // The extra is a Gson JSON string of a UserClinicalMeasurementModel; the toolbar falls
        // back to the generic title when the embedded measurement or its name is null.
        if (intent.hasExtra(ARG_USER_MEASUREMENT)){
            val userClinicalMeasurementModel = Gson().fromJson(intent.getStringExtra(
                ARG_USER_MEASUREMENT), UserClinicalMeasurementModel::class.java)

            findViewById<Toolbar>(R.id.toolbar)?.title = userClinicalMeasurementModel.clinicalMeasurement?.name ?: getString(R.string.my_measurements)
            loadFragment(UserClinicalResultsListFragment.newInstance(userClinicalMeasurementModel, false), ARG_USER_LIST_TAG)
        }else{
            findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.add_remove_measurements)
            loadFragment(MeasurementCategoriesFragment.newInstance(true), null)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {

            // Only the last fragment in the manager's list is asked. If it handles the press
            // (returns true), the code falls through to super; otherwise, or if it is not an
            // interceptor or no fragment exists, the activity finishes.
            when (val fragment = supportFragmentManager.fragments.lastOrNull()) {
                is OnBackPressedFragmentInterceptor -> if (!fragment.onBackPressed() ) {
                    finish()
                    return true
                }
                else -> {
                    finish()
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onMeasurementFromCategorySelected(
        clinicalMeasurementModel: ClinicalMeasurementModel,
        userClinicalMeasurementModel: UserClinicalMeasurementModel?
    ) {

    }

    override fun onGoalSettingClick(userClinicalMeasurementModel: UserClinicalMeasurementModel) {
        replaceFragment(MeasurementDetailsFragment.newInstance(null, userClinicalMeasurementModel), null, true, FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT)
    }

    override fun onMeasurementDetailsSelected(
        clinicalMeasurementModel: ClinicalMeasurementModel,
        userClinicalMeasurementModel: UserClinicalMeasurementModel?
    ) {

        // Pops first so the details screen is gone before the save starts; with a null user model
        // only the pop happens and nothing is saved.
        supportFragmentManager.popBackStack()

        userClinicalMeasurementModel?.let{
            showLoading()
            // Loading is hidden and the list refreshed on each emission of the update LiveData;
            // the safe cast yields null when no fragment has ARG_USER_LIST_TAG, so the refresh is
            // then skipped.
            clinicalMeasurementViewModel.updateUserClinicalMeasurement(it).observe(this){
                hideLoading()

                val userListFragment = (supportFragmentManager.findFragmentByTag(ARG_USER_LIST_TAG) as? UserClinicalResultsListFragment)

                userListFragment?.updateUserMeasurement()

            }
        }
    }

    override fun onBackPressed() {
        when (val fragment = supportFragmentManager.fragments.lastOrNull()) {
            is OnBackPressedFragmentInterceptor -> {
                if ( fragment.onBackPressed() ) {
                    return
                }
            }
        }

        // Reached only when the top fragment did not consume the press; the title is reset before
        // the default back handling runs.
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.my_measurements)
        super.onBackPressed()
    }

}
