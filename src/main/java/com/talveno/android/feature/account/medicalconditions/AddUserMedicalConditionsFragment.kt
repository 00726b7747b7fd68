/*
 * Shows a searchable, expandable list of medical condition categories, marks the conditions the
 * user already has, and lets the user save a new selection. The view model is scoped to the
 * activity, so other screens of that activity share it. The user's saved conditions are observed
 * first, and only when they arrive is the full category list observed, so each condition's
 * selected flag can be set from them. Saving reads the selected items from the adapter, sends them
 * to the view model, records analytics and notifies the host activity. A back press compares the
 * current selection with the view model and may offer a save-or-discard dialog, and an optional
 * condition ID in the arguments makes the list open and scroll to the category that holds it.
 */
package com.talveno.android.feature.account.medicalconditions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedicalCondtionCategory
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserMedicalConditionModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.common.base.OnBackPressedFragmentInterceptor
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_add_user_medical_conditions.view.*
import timber.log.Timber

/**
 * Fragment to add user personal medical conditions
 */
class AddUserMedicalConditionsFragment : BaseFragment(), OnBackPressedFragmentInterceptor {

    /**
     * Filled by the inject call in onAttach, which runs before onCreateView reads it to build the
     * view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Set in onAttach from the host context. It is called after a successful save and when the
     * user discards changes.
     */
    private lateinit var mListener: OnUserMedicalConditionsUpdatedListener
    private lateinit var medicalConditionsSearchView: SearchView
    private lateinit var medicalConditionsLv: ExpandableListView
    private lateinit var medicalConditionsContainer: ViewGroup
    private lateinit var progressBar: ProgressBar
    /**
     * Obtained with requireActivity() as owner, so its state outlives this fragment and is shared
     * with others in the same activity.
     */
    lateinit var medicalConditionsViewModel : MedicalConditionsViewModel
    /**
     * Null when the fragment was created without a focus ID; in that case, groups that hold
     * selected items are expanded instead.
     */
    private var conditionIdFocus: String? = null

    /**
     * Called when the fragment is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            // The key is only present when newInstance received a non-null ID, so otherwise this
            // stays null.
            conditionIdFocus = it.getString(CONDITION_FOCUS)
            Timber.w("Focus on $conditionIdFocus")
        }
    }

    /**
     * Inflate the fragment view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_user_medical_conditions, container, false)
        medicalConditionsSearchView = view.medicalConditionsSearchView
        medicalConditionsLv = view.medicalConditionsLv
        medicalConditionsContainer = view.medicalConditionsContainer
        progressBar = view.progressBar
        medicalConditionsLv?.setTextFilterEnabled(true)
        medicalConditionsSearchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                onQueryTextListener(newText)
                // Both callbacks send the text to the same filter and return false, so SearchView
                // keeps its default handling.
                return false
            }
            override fun onQueryTextSubmit(query: String?): Boolean {
                onQueryTextListener(query)
                return false
            }
        })

        // The list stays hidden behind the progress bar until the category response arrives; it
        // becomes visible only on SUCCESS.
        medicalConditionsContainer.toInvisibleVisibility()
        progressBar.toVisibleVisibility()

        // Init view model
        medicalConditionsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(MedicalConditionsViewModel::class.java)

        // Observing the user's own list starts the chain: each emission of it re-attaches the
        // observer for the full category list.
        val listConditions = medicalConditionsViewModel.userMedicalConditionList
        listConditions.observe(viewLifecycleOwner) { dataList ->
            onUserMedicalConditionsList(dataList)
        }

        view.saveBtn.setOnClickListener {
            onSaveBtnClicked()
        }
        return view
    }

    /**
     * Called when the save button is clicked, show no selected toast if no selected items, save the items if selected
     */
    private fun onSaveBtnClicked() {
        val adapter = medicalConditionsLv.expandableListAdapter
        // originalList is read instead of the filtered view, so conditions hidden by an active
        // search still count as selected.
        val categoryList = (adapter as? MedicalConditionsCategoryAdapter)?.originalList

        // Before the category data loads there is no adapter, so the selection is empty and the
        // warning dialog is shown.
        val selectedConditions = if (categoryList != null && adapter is MedicalConditionsCategoryAdapter) {
            categoryList.flatMap { it.medicalConditions }.filter { it.selected }
        } else emptyList()
        if (selectedConditions.isNotEmpty()) {
            medicalConditionsViewModel.updateUserMedicalConditionList(selectedConditions)
            // The IDs are stored as the list's toString, so two IDs a and b become the property
            // value "[a, b]".
            val conditionsArray = arrayListOf<String>()
            for (condition in selectedConditions) {
                conditionsArray.add(condition.medicalConditionId)
            }
            AnalyticsHelper.setUserProperty(
                AnalyticsProperty.USER_CONDITION,
                conditionsArray.toString()
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.SAVE_CONDITIONS)
            // The listener is called after the view model has been given the new list.
            mListener.onUserMedicalConditionsUpdated()
        } else {
            // Show no selected error message
            AnalyticsHelper.trackUserError(
                getString(R.string.no_conditions_selected),
                getString(R.string.no_conditions_message),
                null,
                null
            )
            // Committing with state loss avoids the exception a plain commit throws after the
            // state is saved, but the dialog may then be dropped.
            ConfirmationDialogFragment.newWarningInstance(
                getString(R.string.no_conditions_selected),
                getString(R.string.no_conditions_message),
                getString(R.string.ok),
                null
            ).also {
                childFragmentManager.beginTransaction().add(it, null).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Called when the user types text to filter for searched items
     */
    private fun onQueryTextListener(queryText: String?) {
        // The adapter is only set on a SUCCESS response, so before that a search does nothing.
        Timber.d("ON QUERY TEXT LISTENER")
        // If the list is empty do nothing
        if (medicalConditionsLv.expandableListAdapter == null) return

        // Null and empty text are both passed to the filter as null.
        if (queryText.isNullOrEmpty()) {
            Timber.d("IS NULL OR EMPTY")
            (medicalConditionsLv.expandableListAdapter as MedicalConditionsCategoryAdapter).filter.filter(null)
        } else {
            Timber.d("IS NOT NULL OR EMPTY")
            (medicalConditionsLv.expandableListAdapter as MedicalConditionsCategoryAdapter).filter.filter(queryText)
        }
    }

    /**
     * Called when the user's conditions are received, then observes the full list of conditions
     */
    @Suppress("UNCHECKED_CAST")
    private fun onUserMedicalConditionsList(userMedicalConditionList: ApiResponse<List<UserMedicalConditionModel>>) {
        // Existing observers are removed first, so repeated emissions of the user list don't stack
        // several callbacks on the same LiveData.
        val listConditions = medicalConditionsViewModel.medicalConditions
        listConditions.removeObservers(viewLifecycleOwner)
        listConditions.observe(viewLifecycleOwner) { dataList ->
            onCompleteMEdicalConditionsList(dataList)
        }
    }

    /**
     * Called when the list of items is received, if success populate them
     */
    @Suppress("UNCHECKED_CAST")
    private fun onCompleteMEdicalConditionsList(medicalConditionsList: ApiResponse<List<MedicalCondtionCategory>>) {
        // The progress bar is hidden for every status, but on a non-success status the container
        // stays invisible and nothing else changes.
        progressBar.toInvisibleVisibility()

        when (medicalConditionsList.responseStatus) {
            ResponseStatus.SUCCESS -> {
                medicalConditionsContainer.toVisibleVisibility()
                // Fill list with markers if currently selected
                medicalConditionsList.data?.forEach { categoryList ->
                    categoryList.medicalConditions.forEach { condition ->
                        condition.categoryName = categoryList.name
                        // A condition is selected only if the user's saved list has the same ID.
                        // The comparison with true turns a missing value or missing data into
                        // false.
                        condition.selected = medicalConditionsViewModel.userMedicalConditionList.value?.data?.any {
                            it.medicalConditionId == condition.medicalConditionId
                        } == true
                    }
                }

                // The adapter's callback gets a group count, for example 2, and expands groups 0
                // and 1 so filtered results show open.
                medicalConditionsLv?.setAdapter(
                    MedicalConditionsCategoryAdapter(
                        requireContext(), medicalConditionsList.data!!
                    ) {
                        // Expand every group left after filtering
                        for (i in 0 until it) {
                            medicalConditionsLv.expandGroup(i)
                        }
                    }
                )
                (medicalConditionsList.data!!).forEachIndexed { index, categoryModel -> if (categoryModel.autoExpand == true) medicalConditionsLv.expandGroup(
                    index
                ) }

                // Focus on the specific condition ID if an ID is passed
                if (conditionIdFocus != null) {
                    // Find the first category that contains the conditionIdFocus
                    val categoryPosition =
                        medicalConditionsList.data?.indexOfFirst { category ->
                            category.medicalConditions.any { condition ->
                                condition.medicalConditionId == conditionIdFocus
                            }
                        } ?: -1  // -1 if not found

                    // The position is -1 when no category holds the ID or the data is null. If the
                    // ID sits in the third category, the position is 2, and that group is opened
                    // and scrolled to.
                    if (categoryPosition >= 0) {
                        Timber.w("Found the category at position $categoryPosition")
                        medicalConditionsLv.expandGroup(categoryPosition)
                        // smoothScrollToPositionFromTop needs a flat list position, so the packed
                        // group position is converted first. An offset of 0 puts the group header
                        // at the top.
                        medicalConditionsLv.smoothScrollToPositionFromTop(
                            medicalConditionsLv.getFlatListPosition(
                                ExpandableListView.getPackedPositionForGroup(categoryPosition)
                            ), 0
                        )
                    } else {
                        Timber.w("Category not found")
                    }
                } else {
                    // With no focus ID, every group that holds at least one selected condition is
                    // opened, on top of any groups already opened by autoExpand.
                    medicalConditionsList.data?.forEachIndexed { index, categoryModel ->
                        if (categoryModel.medicalConditions.any { it.selected }) medicalConditionsLv.expandGroup(index)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Called when the activity is attached to this fragment
     */
    override fun onAttach(context: Context) {
        // Injection happens here, so viewModelFactory is ready before onCreateView runs.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // that names the context.
            mListener = context as OnUserMedicalConditionsUpdatedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnUserMedicalConditionsUpdatedListener")
        }
    }

    /**
     * Called when the user tries to leave the screen
     */
    override fun onBackPressed(): Boolean {
        // The selection is built the same way as on save, from the unfiltered list, so both paths
        // compare the same set.
        val adapter = medicalConditionsLv.expandableListAdapter
        val categoryList = (adapter as? MedicalConditionsCategoryAdapter)?.originalList
        val currentSelected = if (categoryList != null && adapter is MedicalConditionsCategoryAdapter) {
            categoryList.flatMap { it.medicalConditions }.filter { it.selected }
        } else emptyList()
        // Returning true consumes the back press while the dialog is shown; false lets normal back
        // navigation go ahead.
        if (medicalConditionsViewModel.hasUnsavedChanges(currentSelected)) {
            // Show unsaved changes dialog
            Timber.d("Unsaved changes!")
            showUnsavedChangesPopup()
            return true
        }
        return false
    }

    /**
     * Show the popup to offer saving the changes or leaving without saving
     */
    private fun showUnsavedChangesPopup() {
        // The dialog offers save, don't save and cancel, with the save button styled by the
        // drawable background.
        OptionSelectionDialogFragment.newOptionsInstance(
            getString(R.string.unsaved_changes),
            getString(R.string.unsaved_conditions_changes_explanation),
            getString(R.string.save),
            getString(R.string.dont_save),
            getString(R.string.cancel),
            null,
            OptionSelectionStyle(R.drawable.action_button_background, null, null, null, null, null)
        ).also {
            it.setOptionSelectionListener(object : OptionSelectionListener {
                // This runs the same save path, so if nothing is selected the user gets the
                // no-selection warning instead of leaving.
                override fun onPositiveClick() {
                    // Save the changes
                    onSaveBtnClicked()
                }

                // Leaving without saving is handed to the host through onDismissChanges.
                override fun onNegativeClick() {
                    // Leave page
                    mListener.onDismissChanges()
                }

                // Cancel and the last option do nothing here, so the user stays on the screen with
                // the edits kept.
                override fun onCancelClick() {}
                override fun onlastOptionClick() {}
            })

            showDialog(it)
        }
    }

    /**
     * Define the instances that will be used to navigate through this fragment
     */
    companion object {
        /**
         * The bundle key shared by newInstance for writing and onCreate for reading the focus ID.
         */
        private const val CONDITION_FOCUS = "conditionFocus"

        /**
         * Returns a new instance of a AddUserMedicalConditionsFragment
         */
        @JvmStatic
        fun newInstance(conditionIdFocus: String? = null) = AddUserMedicalConditionsFragment().apply {
            // A bundle is always attached, but the focus key is only written when an ID is given.
            arguments = Bundle().apply {
                conditionIdFocus?.let {
                    putString(CONDITION_FOCUS, it)
                }
            }
        }
    }

}
