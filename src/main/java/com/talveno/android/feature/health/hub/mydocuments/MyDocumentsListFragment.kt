/*
 * Shows the current user's submitted health documents and lets them start a new submission. It
 * shares an activity-scoped MyDocumentsViewModel and observes its loading flag, membership details
 * and document list, switching between the list, an empty-state text and error messages.
 * Membership details fill a spinner, and picking one passes its id to the view model through
 * setSelectedMembershipDetail. The submit button reads the supplements LiveData once, offers the
 * supplements in a dialog and launches DocumentSubmissionTaskActivity for a result; an OK result
 * calls refreshDocumentList. Injection in onAttach must come before onCreate, because onCreate
 * reads viewModelFactory.
 */
package com.talveno.android.feature.health.hub.mydocuments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DocumentModel
import com.talveno.android.data.models.GroupMemberDetailSupplement
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.today.tasks.detailsupplement.DocumentSubmissionTaskActivity
import com.talveno.android.utils.addDivider
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

import timber.log.Timber

/**
 * Links the startActivityForResult launch to the check in onActivityResult; only results that
 * carry this code trigger a refresh.
 */
private const val SUBMIT_DOCUMENT_REQUEST = 102

/**
 * Fragment class to show list of user's submitted health documents
 */
class MyDocumentsListFragment : BaseFragment() {

    /**
     * Filled by the app component in onAttach; it must be set before onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Scoped to the host activity through requireActivity, so any fragment in that activity that
     * asks for this class gets the same instance and the same state.
     */
    lateinit var myDocumentsViewModel: MyDocumentsViewModel

    // references to views
    private var membershipDetailSpinnerContainer: ViewGroup? = null
    private var membershipDetailSpinner: Spinner? = null
    private var documentsRv: RecyclerView? = null
    private var noDocumentsTv: View? = null

    /**
     * Created once per fragment instance, so it outlives a destroyed view and is attached again to
     * the new RecyclerView in setupViews.
     */
    private val adapter = MyDocumentsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myDocumentsViewModel =
            ViewModelProviders.of(requireActivity(), viewModelFactory).get(
                MyDocumentsViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_my_documents_list,
            container,
            false
        )
        setupViews(rootView)
        return rootView
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed.
     * When the view is rebuilt, the latest LiveData value is delivered again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // monitor loading state
        myDocumentsViewModel.isLoading.observe(viewLifecycleOwner) {
            if (it) showLoading() else hideLoading()
        }

        // observe the membership details for this user
        myDocumentsViewModel.userMembershipDetails.observe(viewLifecycleOwner) {
            onUserMembershipDetails(it)
        }

        // observe the list of submitted documents
        myDocumentsViewModel.documentsList.observe(viewLifecycleOwner) {
            onMyDocumentsReady(it)
        }
    }

    private fun setupViews(rootView: View) {
        membershipDetailSpinnerContainer = rootView.findViewById(R.id.membershipDetailSpinnerContainer)
        membershipDetailSpinner = rootView.findViewById(R.id.membershipDetailSpinner)
        documentsRv = rootView.findViewById(R.id.documentsRv)
        noDocumentsTv = rootView.findViewById<TextView>(R.id.noDocumentsTv)

        // All three start invisible, so nothing but the button shows until the membership or
        // document response arrives.
        membershipDetailSpinnerContainer?.toInvisibleVisibility()
        documentsRv?.toInvisibleVisibility()
        noDocumentsTv?.toInvisibleVisibility()

        // setup list view with decoration
        documentsRv?.layoutManager = LinearLayoutManager(requireContext())
        documentsRv?.adapter = adapter

        // getDrawable can return null, so the divider is added only when the resource resolves.
        val divider = ResourcesCompat.getDrawable(
            resources,
            R.drawable.horizontal_thin_divider,
            null
        )

        divider?.let {
            documentsRv?.addDivider(it)
        }


        // setup click listeners
        rootView.findViewById<Button>(R.id.submitNewDocumentBtn).setOnClickListener {
            submitNewDocument()
        }
    }

    /**
     * Observer for [GroupMembershipDetail] for the current user
     *
     * @param userMemberDetails ApiResponse<List<GroupMembershipDetail>>
     */
    private fun onUserMembershipDetails(userMemberDetails: ApiResponse<List<GroupMembershipDetail>>) {
        // On success, an empty list hides the spinner and the list and shows the no-documents
        // text, while a non-empty list shows the spinner. On failure, the response message is
        // shown instead.
        if (userMemberDetails.isSuccess) {
            if (userMemberDetails.data?.isEmpty() == true) {
                membershipDetailSpinnerContainer?.toInvisibleVisibility()
                documentsRv?.toInvisibleVisibility()
                noDocumentsTv?.toVisibleVisibility()
            }
            else {
                membershipDetailSpinnerContainer?.toVisibleVisibility()

                // setup adapter to spinner
                val groupsAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.simple_spinner_item,
                    userMemberDetails.data!!
                )
                groupsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                membershipDetailSpinner?.adapter = groupsAdapter

                // setup action on change in selection
                membershipDetailSpinner?.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        return
                    }

                    // A Spinner also reports its initial selection once an adapter is set, so the
                    // first membership reaches the view model without the user touching it.
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val selectedMembership = membershipDetailSpinner?.selectedItem
                        val selectedDetail = (selectedMembership as? GroupMembershipDetail)

                        // A selection that is not a GroupMembershipDetail, or that has no id, is
                        // ignored and the view model is not updated.
                        if (selectedDetail != null) {
                            selectedDetail.groupMembershipDetailId?.apply {
                                myDocumentsViewModel.setSelectedMembershipDetail(this)
                            }
                        }
                    }
                }
            }
        }
        else {
            showMessage(null, userMemberDetails.message)
        }
    }

    /**
     * Unlike the membership handler, an empty result here leaves the spinner's visibility alone
     * and only swaps the list for the empty-state text.
     */
    private fun onMyDocumentsReady(documents: ApiResponse<List<DocumentModel>>) {
        if (documents.isSuccess) {
            if (documents.data?.isEmpty() == true) {
                documentsRv?.toInvisibleVisibility()
                noDocumentsTv?.toVisibleVisibility()
            }
            else {
                documentsRv?.toVisibleVisibility()
                noDocumentsTv?.toInvisibleVisibility()
                adapter.submitList(documents.data!!)
            }
        }
        else {
            showMessage(null, documents.message)
        }
    }

    /**
     * The loading indicator stays up until the first supplements value arrives, because
     * hideLoading runs only in showSupplementSelector.
     */
    private fun submitNewDocument() {
        showLoading()

        // fetch the list of document supplements that this user can submit
        myDocumentsViewModel.supplements.removeObservers(viewLifecycleOwner)
        myDocumentsViewModel.supplements.observe(viewLifecycleOwner, object : Observer<List<GroupMemberDetailSupplement>> {
            override fun onChanged(value: List<GroupMemberDetailSupplement>) {
                // The observer detaches after its first value, so later updates to supplements do
                // not reopen the selector.
                myDocumentsViewModel.supplements.removeObserver(this)
                showSupplementSelector(value)
            }
        })
    }

    private fun showSupplementSelector(groupMemberDetailSupplements: List<GroupMemberDetailSupplement>) {
        hideLoading()
        // No supplements means a sorry message instead of an empty dialog.
        if (groupMemberDetailSupplements.isEmpty()) {
            showNothingToSubmitMessage()
        }
        else {
            // A null name becomes an empty row instead of being dropped, so dialog indices stay
            // aligned with the list. For example, with three supplements where the second has no
            // name, the rows are "A", "" and "C", and tapping row 1 picks the second supplement.
            val supplementNames = groupMemberDetailSupplements.map {
                it.name ?: ""
            }
            val selectorDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.what_submitting))
                .setItems(supplementNames.toTypedArray()) { _, which ->
                    Timber.d("Selected ${groupMemberDetailSupplements[which]}")
                    startDocumentSubmissionActivity(groupMemberDetailSupplements[which])
                }
                .create()

            selectorDialog.show()
        }
    }

    private fun showNothingToSubmitMessage() {
        showMessage(getString(R.string.sorry), getString(R.string.no_document_available))
    }

    /**
     * The new activity receives the membership detail id, supplement id and supplement name as
     * extras under these three keys.
     */
    private fun startDocumentSubmissionActivity(selectedSupplement: GroupMemberDetailSupplement) {
        val intent = Intent(requireContext(), DocumentSubmissionTaskActivity::class.java)
        intent.putExtra("argMemberDetailID", selectedSupplement.groupMemberDetailId)
        intent.putExtra("argSuppId", selectedSupplement.groupMemberDetailSupplementId)
        intent.putExtra("argSuppName", selectedSupplement.name)
        startActivityForResult(intent, SUBMIT_DOCUMENT_REQUEST)
    }

    /**
     * Cancelled or failed submissions leave the current list untouched; only RESULT_OK for this
     * request reloads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SUBMIT_DOCUMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            myDocumentsViewModel.refreshDocumentList()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Factory that takes no arguments, so the fragment needs no bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MyDocumentsListFragment()
    }

    /**
     * Inject app component to this fragment
     *
     * @param context Context
     */
    override fun onAttach(context: Context) {
        // onAttach runs before onCreate, so injecting here ensures viewModelFactory is set when
        // onCreate builds the view model. Injecting any later would leave that lateinit field
        // uninitialized at that point.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
