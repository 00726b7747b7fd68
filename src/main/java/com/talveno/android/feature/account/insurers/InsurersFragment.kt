package com.talveno.android.feature.account.insurers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InsurerCategory
import com.talveno.android.data.models.InsurerModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserInsurerModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import kotlinx.coroutines.launch

class InsurersFragment : BaseFragment() {

    // Views
    private var rootContainer: LinearLayout? = null
    private var insurersLv: ListView? = null
    private var progressBar: ProgressBar? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var insurersViewModel: InsurerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity share this view model
        // and its data outlives this fragment's view.
        insurersViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(InsurerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_insurers, container, false)
        rootContainer = root.findViewById(R.id.rootContainer)
        insurersLv = root.findViewById(R.id.insurersLv)
        progressBar = root.findViewById(R.id.progressBar)

        // Load the data
        rootContainer?.toGoneVisibility()
        insurersViewModel.insurerCategories.observe(viewLifecycleOwner,
                Observer { apiResponse ->
                    this.onInsurerCategoriesReady(apiResponse)
                }
        )
        root.findViewById<Button>(R.id.saveBtn)
                .setOnClickListener {
                    onSaveClick()
                }
        return root
    }

    // Returns an instance of this fragment
    companion object {
        @JvmStatic
        fun newInstance(): InsurersFragment {
            return InsurersFragment()
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs here, before onCreate, because onCreate already needs viewModelFactory.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication)
                .appComponent
                .inject(this)
    }

    private fun onInsurerCategoriesReady(insurerCategories: ApiResponse<List<InsurerCategory>>) {
        progressBar?.toGoneVisibility()
        // On a failed response the progress bar is hidden but rootContainer stays gone.
        if (insurerCategories.responseStatus == ResponseStatus.SUCCESS) {
            rootContainer?.toVisibleVisibility()
            // Every insurer starts unselected and gets its category's name, or an empty string
            // when the name is null; only the user's insurers are marked selected later.
            insurerCategories.data?.forEach { category ->
                category.insurers.forEach { insurer ->
                    insurer.categoryName = category.name ?: ""
                    insurer.selected = false
                }
            }
            // Flattens all categories into one list in category order; null data gives an empty
            // list.
            val allInsurers = insurerCategories.data?.fold(arrayListOf<InsurerModel>()) { insurerAll, categoryEntry ->
                insurerAll.addAll(categoryEntry.insurers)
                insurerAll
            } ?: listOf()
            val insurerAdapter = InsurerAdapter(requireContext(), allInsurers, true)
            insurersLv?.adapter = insurerAdapter

            // Load user insurers
            showLoading()
            // User insurers are observed only after categories load, since marking them selected
            // needs the adapter's list.
            insurersViewModel.userInsurers.observe(viewLifecycleOwner,
                    Observer {
                        this.onUserInsurersList(it)
                    }
            )
        }
    }

    private fun onUserInsurersList(userInsurers: ApiResponse<List<UserInsurerModel>>) {
        hideLoading()
        if (userInsurers.responseStatus == ResponseStatus.SUCCESS) {
            val insurerAdapter = insurersLv?.adapter as? InsurerAdapter
            insurerAdapter?.insurerList?.forEach { insurer ->
                val userHasThisInsurer = userInsurers.data?.any { it.insurerId == insurer.insurerId } ?: false
                if (userHasThisInsurer)
                    insurer.selected = true
            }
            val adapter = insurersLv?.adapter as? InsurerAdapter
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onSaveClick() {
        val adapter = insurersLv?.adapter as? InsurerAdapter
        // Without an adapter, an empty list is sent.
        val onlySelectedInsurers = adapter?.insurerList?.filter { it.selected } ?: listOf()
        showLoading()
        // The screen closes once every add and delete request has been answered, and always
        // reports RESULT_OK.
        lifecycleScope.launch {
            insurersViewModel.updateUserInsurers(onlySelectedInsurers).join()
            hideLoading()
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }
}
