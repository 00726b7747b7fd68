/*
 * Form for one exercise of a physiotherapy session, used both to add a new exercise and to edit an
 * existing one. It starts with the name field open. Next on the name reveals the image, details,
 * optional notes and the continue button, and opening any field collapses the others. The data
 * lives in the activity-scoped PhysioConstructorViewModel: an exercise to edit arrives through
 * exerciseToEdit, and continue either calls addPhysioExercise with a new ExerciseTherapy or
 * changes the edited one in place and calls setExerciseEdited. Images come from the ImagePicker
 * library via onActivityResult and are copied into the cache directory.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.github.dhaval2404.imagepicker.ImagePicker
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ExerciseTherapy
import com.talveno.android.data.models.PhysicalSide
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.FormComponentAddImageView
import com.talveno.android.feature.customviews.FormComponentEditTextView
import com.talveno.android.feature.customviews.FormComponentVerticalEntryView
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.feature.customviews.OnSelectImageListener
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.Constants
import com.talveno.android.utils.FileUtils
import com.talveno.android.utils.toVisibleVisibility

import java.io.File
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.launch

class AddPhysioExerciseFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Order given to a new exercise and used for its default name; null when newInstance got null.
     */
    private var exNumber: Int? = null
    /**
     * Non-null means the form edits this exercise. It is set by the exerciseToEdit observer and
     * kept across view recreation.
     */
    private var editActionModel: ExerciseTherapy? = null

    private lateinit var exerciseNameComponent: FormComponentEditTextView
    private lateinit var exerciseDetailsView: FormComponentVerticalEntryView
    private lateinit var notesComponent: FormComponentEditTextView
    internal lateinit var selectImageView: FormComponentAddImageView

    lateinit var physioConstructorViewModel: PhysioConstructorViewModel
    lateinit var photoViewModel: PhotoViewModel
    lateinit var userViewModel: UserViewModel
    private lateinit var continueBtn: Button

    /**
     * Upper bound for the number of sets; onAddPhysioExercise rejects values outside 1 to this.
     */
    private val MAX_SET_NUMBER = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Activity scope shares this ViewModel and photoViewModel with the host activity and other
        // fragments, while userViewModel below belongs to this fragment only.
        physioConstructorViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        ).get(PhysioConstructorViewModel::class.java)

        photoViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        ).get(PhotoViewModel::class.java)

        userViewModel = ViewModelProvider(
            this,
            viewModelFactory
        ).get(UserViewModel::class.java)

        // The empty observer keeps this LiveData active for the fragment's lifetime; the analytics
        // code reads its current value later.
        userViewModel.getUserWithBehavior()?.observe(this@AddPhysioExerciseFragment) {}

        // The key is absent when newInstance got null, which leaves exNumber null.
        arguments?.apply {
            if (this.containsKey("argExNumber")) {
                exNumber = this.getInt("argExNumber")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_physio_exercise, container, false)
        setupViews(view)

        // editActionModel is already set when the view is rebuilt for the same fragment instance,
        // so the form is filled again.
        if (editActionModel != null)
            fillComponents()

        return view
    }

    /**
     * Collapses each form component except the one passed; null collapses all four.
     */
    private fun closeAllComponents(mantainExpandedComponent: View?) {
        if (mantainExpandedComponent != exerciseNameComponent)
            exerciseNameComponent.changeState(false)
        if (mantainExpandedComponent != exerciseDetailsView)
            exerciseDetailsView.changeState(false)
        if (mantainExpandedComponent != notesComponent)
            notesComponent.changeState(false)
        if (mantainExpandedComponent != selectImageView)
            selectImageView.changeState(false)
    }

    private fun setupViews(rootView: View) {
        exerciseNameComponent = rootView.findViewById(R.id.exerciseNameComponent)
        exerciseDetailsView = rootView.findViewById(R.id.exerciseDetailsView)
        notesComponent = rootView.findViewById(R.id.notesComponent)
        selectImageView = rootView.findViewById(R.id.selectImageView)
        continueBtn = rootView.findViewById(R.id.continueBtn)

        exerciseNameComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                // Missing user data counts as not having finished the tutorial, so TUTORIAL_MODE
                // comes out true.
                val userValue = userViewModel.getUserWithBehavior(false)?.value?.data

                val properties: MutableMap<AnalyticsProperty, Any> = hashMapOf()
                properties[AnalyticsProperty.TUTORIAL_MODE] =
                    (userValue?.hasCompletedTutorial ?: false).not()
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.PHYSIO_EXERCISE_TITLE,
                    properties
                )

                requireView().findViewById<LinearLayout>(R.id.optionalFieldsContainer)
                    .toVisibleVisibility()

                selectImageView.toVisibleVisibility()
                exerciseDetailsView.toVisibleVisibility()

                // Notes only appear for users with the canAddSupplementaryText behavior; with no
                // user data they stay hidden.
                if (userValue?.hasBehavior(UserBehaviorType.canAddSupplementaryText) == true)
                    notesComponent.toVisibleVisibility()

                continueBtn.toVisibleVisibility()
            }
        })

        exerciseNameComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {

            override fun onComponentBecameActive() {
                closeAllComponents(exerciseNameComponent)
            }
        })

        // Pre-fills a default name made from the exercise string resource followed by the number,
        // for example that word and 3.
        exNumber?.apply {
            exerciseNameComponent.setComponentValue("${getString(R.string.exercise)} ${this}")
        }

        selectImageView.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                scrollToBottom(null)

                val hasCompletedTutorial =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial
                        ?: false
                val properties: MutableMap<AnalyticsProperty, Any> = hashMapOf()
                properties[AnalyticsProperty.TUTORIAL_MODE] = hasCompletedTutorial.not()
                properties[AnalyticsProperty.OPTION] = "image"
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.ADD_EXERCISE_DETAILS,
                    properties
                )
            }
        })
        selectImageView.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {

            override fun onComponentBecameActive() {
                closeAllComponents(selectImageView)
            }
        })
        selectImageView.setOnSelectImageListener(object : OnSelectImageListener {

            override fun onSelectImage() {
                pickImage()
            }
        })

        exerciseDetailsView.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                val hasCompletedTutorial =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial
                        ?: false
                val properties: MutableMap<AnalyticsProperty, Any> = hashMapOf()
                properties[AnalyticsProperty.TUTORIAL_MODE] = hasCompletedTutorial.not()
                properties[AnalyticsProperty.OPTION] = "manual"
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.ADD_EXERCISE_DETAILS,
                    properties
                )
            }
        })

        // Labels for the four numeric fields in the order sets, repetitions, hold, rest;
        // fillComponents and onAddPhysioExercise use the same order. Only sets gets a second
        // value, the range 1 - 30.
        val exercisesFields = listOf(
            Pair(getString(R.string.number_of_sets), "1 - $MAX_SET_NUMBER"),
            Pair(getString(R.string.number_of_repetitions), null),
            Pair(getString(R.string.hold_seconds), null),
            Pair(getString(R.string.rest_seconds), null)
        )
        // Spinner options. onAddPhysioExercise turns the chosen label into a PhysicalSide by name,
        // so a label that matches no constant gives a null side.
        val sides = listOf(
            getString(R.string.none),
            getString(R.string.left),
            getString(R.string.right),
            getString(R.string.both),
        )
        exerciseDetailsView.setFields(exercisesFields)
        exerciseDetailsView.setSpinnerData(sides)
        exerciseDetailsView.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {

            override fun onComponentBecameActive() {
                closeAllComponents(exerciseDetailsView)
            }
        })

        notesComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                val hasCompletedTutorial =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial
                        ?: false
                val properties: MutableMap<AnalyticsProperty, Any> = hashMapOf()
                properties[AnalyticsProperty.TUTORIAL_MODE] = hasCompletedTutorial.not()
                properties[AnalyticsProperty.OPTION] = "notes"
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.ADD_EXERCISE_DETAILS,
                    properties
                )
            }
        })
        notesComponent.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(notesComponent)
                // Focus is requested at once and again after 300 ms, together with a delayed
                // scroll to the notes.
                notesComponent.requestFocusAndShowKeyboard()
                scrollToBottom(notesComponent)

                notesComponent.postDelayed({
                    notesComponent.requestFocusAndShowKeyboard()
                }, 300L)
            }
        })

        continueBtn.setOnClickListener {
            onAddPhysioExercise()
        }

        // Each new exercise to edit replaces editActionModel and refills the form, so a later save
        // edits that object.
        physioConstructorViewModel.exerciseToEdit.observe(viewLifecycleOwner) {
            editActionModel = it
            fillComponents()
        }

        // Open the name component shortly after setup and show the keyboard
        exerciseNameComponent.postDelayed(
            {
                exerciseNameComponent.changeState(true)
                exerciseNameComponent.requestFocusAndShowKeyboard()
            },
            250L
        )
    }

    /**
     * Copies editActionModel into every field, using empty values for nulls, then shows all
     * components collapsed along with the continue button. Details are passed as sets,
     * repetitions, hold, rest.
     */
    private fun fillComponents() {
        exerciseNameComponent.setComponentValue(editActionModel?.title ?: "")
        exerciseDetailsView.setComponentValue(
            listOf(
                editActionModel?.occurrenceCount,
                editActionModel?.repetitions,
                editActionModel?.hold,
                editActionModel?.rest
            )
        )
        exerciseDetailsView.setSpinnerValue(editActionModel?.side?.stringFormat ?: "")
        notesComponent.setComponentValue(editActionModel?.notes ?: "")

        selectImageView.setComponentValue(editActionModel?.photoFile)
        // When only a server photo id exists, the photo is fetched and shown once ready. A local
        // file takes precedence and is not fetched again.
        if (editActionModel?.photoId != null && editActionModel?.photoFile == null) {
            photoViewModel.getPhoto(requireNotNull(editActionModel?.photoId))
                .observe(viewLifecycleOwner) { file ->
                    selectImageView.setComponentValue(File(file), true)
                }
        }

        exerciseNameComponent.changeState(false)
        exerciseNameComponent.toVisibleVisibility()
        exerciseDetailsView.changeState(false)
        exerciseDetailsView.toVisibleVisibility()
        notesComponent.changeState(false)
        notesComponent.toVisibleVisibility()
        selectImageView.changeState(false)
        selectImageView.toVisibleVisibility()
        continueBtn.toVisibleVisibility()
    }

    /**
     * Gallery is the positive option and camera the negative one. Both cap the image at 1080 by
     * 1080, and the result returns through onActivityResult. Cancel and the last option do
     * nothing.
     */
    private fun pickImage() {
        val optionsDialogFragment = OptionSelectionDialogFragment.newOptionsInstance(
            title = null,
            message = getString(R.string.where_upload_image),
            positiveOption = getString(R.string.gallery),
            negativeOption = getString(R.string.camera),
            lastOption = getString(R.string.cancel),
            optionSelectionStyle = OptionSelectionStyle(
                positiveColorResId = R.drawable.action_button_background,
                negativeColorResId = R.drawable.action_button_background,
                lastOptionColorResId = null,
                resIconId = R.drawable.perx_icon
            )
        )
        optionsDialogFragment.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                ImagePicker.with(this@AddPhysioExerciseFragment)
                    .galleryOnly()
                    .maxResultSize(1080, 1080)
                    .start()
            }

            override fun onNegativeClick() {
                ImagePicker.with(this@AddPhysioExerciseFragment)
                    .cameraOnly()
                    .maxResultSize(1080, 1080)
                    .start()
            }

            override fun onCancelClick() {
            }

            override fun onlastOptionClick() {
            }
        })
        // commitAllowingStateLoss lets the dialog be added even after state has been saved.
        childFragmentManager.beginTransaction().add(optionsDialogFragment, null)
            .commitAllowingStateLoss()
    }

    /**
     * Builds or updates the exercise from the form. The save event is tracked before validation,
     * so it is sent even when the sets check fails. The name is not checked here.
     */
    private fun onAddPhysioExercise() {
        val hasCompletedTutorial =
            userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial
                ?: false
        val properties: MutableMap<AnalyticsProperty, Any> = hashMapOf()
        properties[AnalyticsProperty.TUTORIAL_MODE] = hasCompletedTutorial.not()
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.PHYSIO_EXERCISE_SAVE,
            properties
        )

        val exerciseName = exerciseNameComponent.getComponentValue()
        val exerciseDetails = exerciseDetailsView.getComponentValue()
        var side: PhysicalSide? = null
        try {
            // Lowercases the spinner label with Locale.ROOT and looks up the enum by that name. A
            // missing label becomes an empty string, which matches no constant, and any failure
            // leaves side null.
            side = PhysicalSide.valueOf(
                (exerciseDetailsView.getSpinnerValue()?.toLowerCase(Locale.ROOT) ?: "")
            )
        } catch (e: Exception) {
            // Invalid enum case
        }
        val notes = notesComponent.getComponentValue()
        val file = selectImageView.getComponentValue()
        // Only the sets value is checked: 0 or 31 shows an error and stops, while 1 to 30 passes.
        // An empty detail list skips the check.
        exerciseDetails.firstOrNull()?.apply {
            if (this < 1 || this > MAX_SET_NUMBER) {
                showMessage(
                    getString(R.string.invalid_sets_number),
                    getString(R.string.invalid_sets_number_message, MAX_SET_NUMBER.toString())
                )
                return
            }
        }

        if (editActionModel == null) {
            // A new exercise takes exNumber as its order. Missing sets default to 1, and the other
            // missing details stay null.
            val therapy = ExerciseTherapy(
                title = exerciseName,
                order = exNumber,
                side = side,
                occurrenceCount = exerciseDetails.getOrNull(0)?: 1,
                repetitions = exerciseDetails.getOrNull(1),
                hold = exerciseDetails.getOrNull(2),
                rest = exerciseDetails.getOrNull(3),
                notes = notes,
                photoFile = file
            )
            physioConstructorViewModel.addPhysioExercise(therapy)
        } else {
            // Edits change the object received through exerciseToEdit in place, then only notify
            // the ViewModel.
            editActionModel?.title = exerciseName
            editActionModel?.occurrenceCount = exerciseDetails.getOrNull(0)?: 1
            editActionModel?.repetitions = exerciseDetails.getOrNull(1)
            editActionModel?.hold = exerciseDetails.getOrNull(2)
            editActionModel?.rest = exerciseDetails.getOrNull(3)
            editActionModel?.side = side
            editActionModel?.notes = notes
            editActionModel?.photoFile = file
            physioConstructorViewModel.setExerciseEdited()
        }
    }

    /**
     * Handles only ImagePicker results; other request codes go to the superclass, and a cancelled
     * pick is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ImagePicker.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    showLoading()
                    // The copy runs in lifecycleScope, so it is tied to the fragment's lifecycle,
                    // with the loading indicator covering it. A missing result uri makes
                    // requireNotNull throw.
                    lifecycleScope.launch {
                        val fileUri = requireNotNull(data?.data)
                        // Copies the picked content into a new JPEG-named file in the cache
                        // directory, which is then shown in the image field.
                        val file = FileUtils.getFileFromUri(
                            fileUri,
                            requireContext().cacheDir,
                            FileUtils.getDefaultFileName(Constants.JPEG_SUFFIX),
                            requireContext().contentResolver
                        )
                        hideLoading()
                        selectImageView.setComponentValue(file)
                    }

                }
                ImagePicker.RESULT_ERROR -> {
                    showMessage(getString(R.string.sorry), ImagePicker.getError(data))
                }
                else -> {
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Injection happens here so that viewModelFactory is set before onCreate builds the
     * ViewModels.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * Waits 650 ms so newly shown views are laid out, then scrolls to the given view's top or,
     * with null, to the end of the content.
     */
    private fun scrollToBottom(nextFocusView: View?) {
        view?.findViewById<ScrollView>(R.id.parentScrollView)?.apply {
            postDelayed(
                {
                    // The scroll view is looked up again when the delay ends, so one destroyed in
                    // the meantime is skipped by the null checks.
                    val scrollView = view?.findViewById<ScrollView>(R.id.parentScrollView)
                    if (nextFocusView != null)
                        scrollView?.smoothScrollTo(0, nextFocusView.top)
                    else
                        scrollView?.smoothScrollTo(0, scrollView.getChildAt(0).bottom)
                },
                650L
            )
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param exNumber Exercise number.
         * @return A new instance of fragment AddPhysioExerciseFragment.
         */
        @JvmStatic
        fun newInstance(exNumber: Int?) = AddPhysioExerciseFragment().apply {
            // The key is written only for a non-null number, which is how onCreate tells a missing
            // number apart.
            arguments = Bundle().apply {
                if (exNumber != null)
                    putInt("argExNumber", exNumber)
            }
        }
    }
}

private const val ARG_EX_NUMBER = "argExNumber"
private const val ARG_ACTION = "argAction"
