/*
 * Hosts the physiotherapy session flow. Depending on intent extras, it opens the session form
 * empty, loads an existing schedule by id into it, or closes when that load fails. Fragments push
 * their results into the shared PhysioConstructorViewModel: when physioSession emits, the activity
 * swaps in PhysioSessionCreationFragment, and each non-empty physioExercises emission pops one
 * back-stack entry. Exercise rows call back through AddPhysioExerciseClickListener, which opens
 * AddPhysioExerciseFragment for a new or an edited exercise. setupViews reads the lateinit
 * ViewModel, so initializeViewModels has to have run first.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ExerciseTherapy
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.common.base.FragmentTransitionAnimation
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import timber.log.Timber

/**
 * Intent key for a schedule id that is loaded behind a loading indicator. Unlike "argScheduleId",
 * a failed load here falls back to the empty add form instead of closing the screen.
 */
const val ARG_PHYSIO_SCHEDULE_ID = "argPhysioScheduleId"
/**
 * Boolean intent extra that is read only after a successful ARG_PHYSIO_SCHEDULE_ID load. It is
 * passed to AddPhysioSessionFragment as shouldSkipEditing and is false when absent.
 */
const val ARG_SHOULD_GO_TO_ADD_EXERCISES = "argShouldAddEx"

class AddPhysioActivity : BaseActivity(), AddPhysioExerciseClickListener {

    /**
     * Title the toolbar returns to when back navigation pops a fragment; when it is null, the
     * schedule_session string is used instead.
     */
    private var mainTitle: String? = null
    /**
     * Set to false by the "argHideBackButton" extra. After that, onBackPressed does nothing once
     * the back stack is empty.
     */
    private var canGoBack = true

    lateinit var physioConstructorViewModel: PhysioConstructorViewModel

    override fun initializeViewModels() {
        physioConstructorViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(PhysioConstructorViewModel::class.java)
        // Any emission, whatever its value, retitles the toolbar (edit wording when
        // "argScheduleId" is present) and swaps in the session creation screen.
        physioConstructorViewModel.physioSession.observe(this) {
            if (intent.hasExtra("argScheduleId")) {
                findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.edit_physiotherapy_exercise_steps)
            } else {
                findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.add_physiotherapy_details)
            }
            replaceFragment(PhysioSessionCreationFragment.newInstance(), null, true, null)
        }
        physioConstructorViewModel.physioExercises.observe(this) {
            // The !! makes a null list throw, while an empty list is ignored by
            // onPhysioExercisesListener.
            onPhysioExercisesListener(it!!)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_physio)
    }

    override fun setupViews() {
        // "argScheduleId" is checked before ARG_PHYSIO_SCHEDULE_ID, so it wins when both are
        // present. In this branch only a successful response loads a fragment; a failed one closes the
        // screen with a message.
        if (intent.hasExtra("argScheduleId")) {
            mainTitle = getString(R.string.edit_physio_session)
            val id = intent.getStringExtra("argScheduleId") ?: ""
            physioConstructorViewModel.getScheduleById(id).observe(this, Observer {
                if (it.isSuccess) {
                    this.loadFragment(AddPhysioSessionFragment.newInstance(it.data), null)
                } else {
                    Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show()
                    finish()
                }
            })
        } else if (intent.hasExtra(ARG_PHYSIO_SCHEDULE_ID)) {
            mainTitle = getString(R.string.edit_physio_session)
            val id = intent.getStringExtra(ARG_PHYSIO_SCHEDULE_ID) ?: ""
            // Hidden again in onFullSchedule, whatever the outcome of the load.
            showLoading()

            physioConstructorViewModel.getScheduleById(id).observe(this, Observer {
                onFullSchedule(it!!)
            })
        } else {
            mainTitle = getString(R.string.add_physiotherapy_session)
            loadFragment(AddPhysioSessionFragment.newInstance(), null)
        }

        // Set after the branches and before any load finishes; later observers and click handlers
        // overwrite it.
        findViewById<Toolbar>(R.id.toolbar)?.title = mainTitle

        if (intent.hasExtra("argHideBackButton")) {
            Timber.d("HIDING BACK BUTTON")
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            canGoBack = false
        }
    }

    /**
     * On success, opens the form for the loaded schedule. On failure, it still opens an empty add
     * form rather than closing. The !! assumes a successful response carries data.
     */
    private fun onFullSchedule(response: ApiResponse<ScheduleModel>) {
        hideLoading()
        if (response.isSuccess) {
            // Open basic info on add Physio session
            val shouldGoToEx = intent.getBooleanExtra(ARG_SHOULD_GO_TO_ADD_EXERCISES, false)
            loadFragment(AddPhysioSessionFragment.newInstance(response.data!!, shouldGoToEx), null)
        } else {
            loadFragment(AddPhysioSessionFragment.newInstance(), null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Example: with two entries the top one is popped and the title is left as is; with
            // one entry mainTitle is put back first; with none the activity finishes.
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            } else if (supportFragmentManager.backStackEntryCount == 1) {
                findViewById<Toolbar>(R.id.toolbar)?.title = mainTitle ?: getString(R.string.schedule_session)
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each non-empty list emission pops one back-stack entry; an empty list leaves the stack as it
     * is.
     */
    private fun onPhysioExercisesListener(physioExercises: List<ExerciseTherapy>) {
        if (physioExercises.isEmpty()) return

        supportFragmentManager.popBackStack()
    }

    override fun onAddNewPhysioExerciseClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHYSIO_ADD_EXERCISE)
        // mainTitle takes the plural wording so that going back from the single-exercise form
        // restores it, while the toolbar shows the singular wording now.
        mainTitle = getString(R.string.add_physiotherapy_exercise_steps)
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.add_physiotherapy_exercise_step)
        val exercise = physioConstructorViewModel.physioExercises.value
        // Next exercise number, one past the current count: 2 stored exercises give 3, and no list
        // yet gives 1.
        val exNumber = (exercise?.size ?: 0) + 1
        replaceFragment(
            AddPhysioExerciseFragment.newInstance(exNumber),
            null,
            true,
            FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
    }


    override fun onPhysioExerciseClick(action: ExerciseTherapy) {
        mainTitle = if (intent.hasExtra("argScheduleId")) {
            getString(R.string.edit_physiotherapy_exercise_steps)
        } else {
            getString(R.string.add_physiotherapy_exercise_steps)
        }
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.edit_physiotherapy_exercise_step)
        // Passing null gives no default numbered name; the form is filled from exerciseToEdit
        // instead.
        replaceFragment(
            AddPhysioExerciseFragment.newInstance(null),
            null,
            true,
            FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT
        )
        // AddPhysioExerciseFragment observes exerciseToEdit and fills its fields from this value.
        physioConstructorViewModel.setExerciseToEdit(action)
    }

    override fun onBackPressed() {
        // Goes back when there is a fragment to pop or back is allowed. With canGoBack false and
        // an empty stack, the press is swallowed.
        if (supportFragmentManager.backStackEntryCount > 0 || canGoBack)  {
            findViewById<Toolbar>(R.id.toolbar)?.title = mainTitle ?: getString(R.string.schedule_session)
            super.onBackPressed()
        }
    }

    override fun onPhysioExerciseDeleteClick(action: ExerciseTherapy) {
    }

}
