/*
 * Lets the user search medications or pick one of their group's suggested medications, and hands
 * the choice to the host activity. When built with a medication list, it hides the search box and
 * pushes that list into MedicationViewModel's result stream. Otherwise it shows a loader, waits
 * for group membership and then loads suggestions for the user's group affiliate. Query changes go
 * to MedicationViewModel.searchMedication, and each response reaches onSearchResult, which swaps
 * the suggestion card for the results list. onAttach must run first, because it injects the
 * factory used in onCreate and captures the listener given to both adapters.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.graphics.Typeface
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMedicationModel
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

import timber.log.Timber

class SearchMedicationFragment: BaseFragment() {

    /**
     * Comes only from the serialized fragment argument. When it is non-null, the fragment shows
     * this fixed list instead of running a live search.
     */
    private var medicationList: List<MedicationModel>? = null
    /**
     * Term from the arguments. It is used for highlighting while the view model has no term yet.
     */
    private var searchTerm: String? = null

    /**
     * The host activity, captured in onAttach.
     */
    private lateinit var onMedicationSelectedListener: OnMedicationSelectedListener

    private lateinit var medSearchView: SearchView
    private lateinit var searchMedsRv: RecyclerView
    private lateinit var suggestedMedsRv: RecyclerView
    private lateinit var noResultsTv: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var suggestedMedsTv: TextView
    private lateinit var suggestedMedsContainer: CardView
    private lateinit var searchingIndicatorPb: ProgressBar

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var medicationViewModel: MedicationViewModel
    lateinit var groupMembershipViewModel: GroupMembershipViewModel
    lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The list arrives as JSON. The TypeToken keeps the element type for Gson. A missing
            // key leaves medicationList null.
            val medicationListJson = it.getString(ARG_MEDICATION_LIST)
            val listType = object : TypeToken<List<MedicationModel>>() { }.type
            if (medicationListJson != null) {
                medicationList = Gson().fromJson<List<MedicationModel>>(medicationListJson, listType)
            }

            searchTerm = it.getString(ARG_SEARCH_TERM)
        }

        // These view models are scoped to this fragment, not to the activity. viewModelFactory is
        // already set because onAttach injects it before onCreate.
        medicationViewModel = ViewModelProviders.of(this, viewModelFactory).get(MedicationViewModel::class.java)
        groupMembershipViewModel = ViewModelProviders.of(this, viewModelFactory).get(GroupMembershipViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // The empty observer keeps the user LiveData observed. onQueryTextChange later reads its
        // current value for the tutorial-mode analytics property.
        userViewModel.getUserWithBehavior()?.observe(this) { }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_medication, container, false)
        setupViews(view)

        // A fixed list turns off typing, hides the search box and goes through the view model, so
        // it reaches onSearchResult through the same observer as live searches.
        if (medicationList != null) {
            view.findViewById<SearchView>(R.id.medSearchView).inputType = InputType.TYPE_NULL
            view.findViewById<SearchView>(R.id.medSearchView).toGoneVisibility()
            medicationViewModel.setSearchResults(medicationList!!)
        } else {
            // The loader stays visible until onUserGroups or onSuggestedMedications hides it.
            showLoading()

            // query suggested meds based on users groups
            groupMembershipViewModel.getGroupsMembership("me")?.observe(
                viewLifecycleOwner
            ) {
                // The membership payload is not used. onUserGroups reads the affiliate from
                // groupMembershipViewModel on every emission.
                onUserGroups()
            }
        }

        // listen for search meds response
        medicationViewModel.searchResults
            .observe(viewLifecycleOwner, Observer {
                // This observer is registered after setSearchResults posts. LiveData still hands
                // the latest value to a newly active observer.
                response -> this.onSearchResult(response)
            })

        return view
    }

    private fun setupViews(rootView: View) {
        medSearchView = rootView.findViewById(R.id.medSearchView)

        searchMedsRv = rootView.findViewById(R.id.searchMedsRv)
        searchMedsRv.layoutManager = LinearLayoutManager(context)
        progressBar = rootView.findViewById(R.id.progressBar)
        noResultsTv = rootView.findViewById(R.id.noResultsTv)
        suggestedMedsTv = rootView.findViewById(R.id.suggestedMedsTv)

        suggestedMedsRv = rootView.findViewById(R.id.suggestedMedsRv)
        suggestedMedsRv.layoutManager = LinearLayoutManager(context)
        suggestedMedsContainer = rootView.findViewById(R.id.suggestedMedsContainer)

        searchingIndicatorPb = rootView.findViewById(R.id.searchingIndicatorPb)

        // search_src_text is the text field inside the appcompat SearchView. The let skips the
        // typeface change if it is absent.
        val searchTextView = medSearchView.findViewById<TextView>(R.id.search_src_text)
        searchTextView?.let {
            it.typeface = Typeface.DEFAULT
        }

        progressBar.toGoneVisibility()
        noResultsTv.toGoneVisibility()
        searchingIndicatorPb.toGoneVisibility()

        rootView.findViewById<SearchView>(R.id.medSearchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(newText: String?): Boolean {
                    Timber.d("QUERY TEXT SUBMIT $newText")

                    return false
                }

                // Each change hides the no-results text and the results list. Non-blank text logs
                // analytics, shows the progress bar and starts a search. Blank text hides the list
                // and reloads the suggestions. Returning false leaves the default handling to
                // SearchView.
                override fun onQueryTextChange(newText: String?): Boolean {
                    Timber.d("QUERY TEXT CHANGE $newText")

                    noResultsTv.toGoneVisibility()
                    searchMedsRv.toInvisibleVisibility()

                    if (!newText.isNullOrBlank()) {

                        AnalyticsHelper.trackEvent(AnalyticsEvents.SEARCH_MEDICATION, hashMapOf(
                            AnalyticsProperty.TUTORIAL_MODE to (userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true)
                        ))

                        progressBar.toVisibleVisibility()
                        medicationViewModel.searchMedication(newText)
                    } else {
                        searchMedsRv.toGoneVisibility()
                        // restore suggested meds
                        onUserGroups()
                    }

                    return false
                }

            })
    }

    /**
     * With no group affiliate, the loader is hidden at once. Otherwise it is hidden when the
     * suggestions arrive.
     */
    private fun onUserGroups() {
        val group = groupMembershipViewModel.getGroupAffiliate()

        if (group != null) {
            // Each call observes a new LiveData on viewLifecycleOwner.
            medicationViewModel.getSuggestedGroupMedications(group.groupId)
                ?.observe(viewLifecycleOwner, Observer { response -> this.onSuggestedMedications(response) })
        } else {
            hideLoading()
        }
    }

    private fun onSuggestedMedications(groupMedications: ApiResponse<List<GroupMedicationModel>>) {
        hideLoading()
        // Null data counts as size 0. In that case the card is hidden and focus moves to the
        // search box.
        if ((groupMedications.data?.size ?: 0) > 0) {
            suggestedMedsContainer.toVisibleVisibility()
            Timber.d("SUGGESTED MEDS: $groupMedications")

            val meds = groupMedications.data?.map { it.medication } ?: listOf()

            // The adapter is created once. Later responses swap medsList in place and redraw the
            // list. The highlight term falls back from the view model's term to the argument term,
            // and then to an empty string.
            if (suggestedMedsRv.adapter == null) {
                suggestedMedsRv.adapter = SearchMedsAdapter(
                    meds,
                    requireContext(),
                    medicationViewModel.searchTerm.value ?: searchTerm ?: "",
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                    onMedicationSelectedListener
                )
            } else {
                (suggestedMedsRv.adapter as SearchMedsAdapter).medsList = meds
                suggestedMedsRv.adapter?.notifyDataSetChanged()
            }
        } else {
            suggestedMedsContainer.toGoneVisibility()

            medSearchView.requestFocus()

            Timber.d("NO SUGGESTED MEDS")
        }
    }

    /**
     * Every response, including a loading one, hides the progress bar, the no-results text and the
     * suggestion card, and shows the results list.
     */
    private fun onSearchResult(searchResult: ApiResponse<List<MedicationModel>>) {
        Timber.d("Search result ready: " + searchResult.data?.size)
        progressBar.toGoneVisibility()
        noResultsTv.toGoneVisibility()
        searchMedsRv.toVisibleVisibility()
        suggestedMedsContainer.toGoneVisibility()

        // A SUCCESS response must carry non-null data, because both branches below unwrap it with
        // !!.
        if (searchResult.responseStatus == ResponseStatus.SUCCESS) {
            searchingIndicatorPb.toGoneVisibility()

            if (searchMedsRv.adapter == null) {
                searchMedsRv.adapter = SearchMedsAdapter(
                    searchResult.data!!,
                    requireContext(),
                    medicationViewModel.searchTerm.value ?: searchTerm ?: "",
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                    onMedicationSelectedListener
                )

            } else {
                val adapter = searchMedsRv.adapter as SearchMedsAdapter

                adapter.medsList = searchResult.data!!
                // On updates, the term falls back straight to an empty string, not to the argument
                // term.
                adapter.searchTerm = medicationViewModel.searchTerm.value ?: ""

                searchMedsRv.adapter?.notifyDataSetChanged()
            }

            // An empty list shows the no-results text above the empty results list.
            if (searchResult.data?.size == 0) {
                noResultsTv.toVisibleVisibility()
            }
        } else if (searchResult.isLoading) {
            searchingIndicatorPb.toVisibleVisibility()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection happens here so viewModelFactory is set before onCreate uses it.
        val app = requireActivity().application as TalveNoApplication
        app.appComponent.inject(this)

        try {
            // The host context must implement OnMedicationSelectedListener. The rethrown exception
            // names the context that does not.
            onMedicationSelectedListener = context as OnMedicationSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnMedicationSelectedListener")
        }
    }

    /**
     * Null arguments are left out of the bundle, so onCreate leaves the matching fields null. The
     * list is stored as Gson JSON and decoded in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(medicationList: List<MedicationModel>? = null, searchTerm: String? = null) =
            SearchMedicationFragment().apply {
                arguments = Bundle().apply {
                    if (medicationList != null) {
                        putString(ARG_MEDICATION_LIST, Gson().toJson(medicationList))
                    }

                    if (searchTerm != null) {
                        putString(ARG_SEARCH_TERM, searchTerm)
                    }
                }
            }

        private const val ARG_MEDICATION_LIST = "argMedicationList"
        private const val ARG_SEARCH_TERM = "argSearchTerm"
    }
}
