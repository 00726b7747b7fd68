/*
 * Collects a prize-claim shipping address. It loads a postcode CSV into a city autocomplete,
 * prefills the fields from the first saved address, and on submit hands an AddressModel to the
 * activity-scoped PrizeClaimViewModel. A picked city suggestion goes through that shared view
 * model's selectedPostCode, whose observer fills the city, state and postcode fields. onAttach
 * must inject the factory and LocalDataManager before onCreate builds the view models. setupViews
 * must bind the fields before the postcode list or the address observer uses them.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.PostCode
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber

class PrizeClaimAddressFragment: BaseFragment() {

    @Inject lateinit var viewModelFactory: ViewModelFactory
    @Inject lateinit var localDataManager: LocalDataManager

    lateinit var prizeClaimViewModel: PrizeClaimViewModel
    lateinit var addressViewModel: AddressViewModel

    private lateinit var addressEt: EditText
    private lateinit var stateEt: EditText
    private lateinit var cityEt: AutoCompleteTextView
    private lateinit var postcodeEt: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PrizeClaimViewModel is scoped to the activity, so the selected postcode and the
        // submitted address live beyond this fragment. AddressViewModel is scoped to this fragment
        // only.
        prizeClaimViewModel =
            ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(PrizeClaimViewModel::class.java)
        addressViewModel =
            ViewModelProviders.of(this, viewModelFactory)
                .get(AddressViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_prize_claim_address, container, false)

        setupViews(rootView)
        preparePostCodes()

        // The loading indicator stays up until the first addresses emission reaches
        // onAddressesReady, which hides it whether or not the load succeeded.
        showLoading()
        addressViewModel.addresses
            .observe(viewLifecycleOwner) { addressesResponse: ApiResponse<List<AddressModel>> ->
                onAddressesReady(addressesResponse)
            }

        return rootView
    }

    private fun setupViews(rootView: View) {
        addressEt = rootView.findViewById(R.id.addressEt)
        cityEt = rootView.findViewById(R.id.cityEt)
        stateEt = rootView.findViewById(R.id.stateEt)
        postcodeEt = rootView.findViewById(R.id.postcodeEt)
        rootView.findViewById<Button>(R.id.submitBtn).setOnClickListener { onSubmitBtnClick() }

        prizeClaimViewModel.selectedPostCode
            .observe(viewLifecycleOwner) { postCode: PostCode? -> onPostCodeSelected(postCode) }

        AnalyticsHelper.ignoreView(addressEt)
        AnalyticsHelper.ignoreView(cityEt)
        AnalyticsHelper.ignoreView(stateEt)
        AnalyticsHelper.ignoreView(postcodeEt)
    }

    private fun preparePostCodes() {
        AnalyticsHelper.trackEventTime(AnalyticsEvents.POSTCODE_LOADED)
        var inputStream: InputStream
        // Any failure while resolving the stored region falls back to the generic postcodes
        // resource. This includes the "-" default not matching a CountryRegion name.
        inputStream = try {
            val region = CountryRegion.valueOf(
                localDataManager.getObject("keyRegion", String::class.java, "-")
            )
            resources.openRawResource(region.poscodesId)
        } catch (e: Exception) {
            resources.openRawResource(R.raw.postcodes)
        }

        val csvReader = CsvReader()
        // The first row is read as a header, so the loop below can read each row by the column
        // names Pcode, Locality and State.
        csvReader.setContainsHeader(true)
        // The whole CSV is parsed on the calling thread during onCreateView. `use` closes the
        // reader, and with it the raw resource stream, once reading finishes.
        val csvReaderContainer = InputStreamReader(inputStream).use { csvReader.read(it) }
        val rows = csvReaderContainer.rows
        val postCodeList = ArrayList<PostCode>()
        for (row in rows) {
            val postcode = PostCode(
                postCode = row.getField("Pcode"),
                locality = row.getField("Locality").toLowerCase(Locale.ROOT).capitalize(Locale.ROOT),
                state = row.getField("State")
            )
            postCodeList.add(postcode)
        }
        // ArrayAdapter filters and displays items by their toString, so how a PostCode renders
        // itself decides what the user can match against.
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            postCodeList
        )
        cityEt.setAdapter(adapter)
        cityEt.setOnItemClickListener { parent: AdapterView<*>, view: View?, position: Int, id: Long ->
            // This item is a PostCode object because the adapter is of type PostCode.
            val postCode = parent.adapter.getItem(position) as? PostCode
            // The pick is routed through the shared view model instead of filling the fields here.
            // onPostCodeSelected reacts to it through the observer set up in setupViews.
            prizeClaimViewModel.setSelectedPostCode(postCode)
        }
        AnalyticsHelper.trackEvent(AnalyticsEvents.POSTCODE_LOADED)
    }

    private fun onAddressesReady(addressesResponse: ApiResponse<List<AddressModel>>) {
        hideLoading()
        if (addressesResponse.responseStatus == ResponseStatus.SUCCESS) {
            // Only the first saved address is used. With null data or an empty list, every field
            // gets null text, which leaves it empty.
            val address = addressesResponse.data?.firstOrNull()
            Timber.d("FIRST ADDRESS: $address")
            addressEt.setText(address?.addressLine)
            cityEt.setText(address?.city)
            stateEt.setText(address?.state)
            postcodeEt.setText(address?.postCode)
        } else {
            Timber.d("SOMETHING HAPPENED: ${addressesResponse.message}")
        }
    }

    private fun onSubmitBtnClick() {
        if (checkFieldsMissing()) {
            Timber.d("THERE ARE FIELDS MISSING")
            ConfirmationDialogFragment.newWarningInstance(
                getString(R.string.sorry),
                getString(R.string.fill_all_fields),
                getString(R.string.ok),
                null
            ).show(childFragmentManager, null)
        } else {
            // Reusing the first saved address's id ties the submission to that stored record. It
            // stays null when no address was loaded.
            val address = AddressModel(
                addressId = addressViewModel.addresses.value?.data?.firstOrNull()?.addressId,
                userId = "me",
                addressLine = addressEt.text.toString(),
                city = cityEt.text.toString(),
                state = stateEt.text.toString(),
                postCode = postcodeEt.text.toString()
            )

            prizeClaimViewModel.setAddress(address)
        }
    }

    /**
     * Blank counts as missing, so a field holding only spaces also brings up the warning dialog.
     */
    private fun checkFieldsMissing(): Boolean =
        addressEt.text.isNullOrBlank() ||
                cityEt.text.isNullOrBlank() ||
                stateEt.text.isNullOrBlank() ||
                postcodeEt.text.isNullOrBlank()

    private fun onPostCodeSelected(postCode: PostCode?) {
        cityEt.setText(postCode?.locality)
        stateEt.setText(postCode?.state)
        postcodeEt.setText(postCode?.postCode)

        // The keyboard is hidden through the city field's window token once a suggestion has
        // filled the form. A null context or a missing service just skips this step.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(cityEt.windowToken, 0)
        cityEt.clearFocus()
    }

    /**
     * Injection runs here, before onCreate reads viewModelFactory. If it ran later, the lateinit
     * fields would still be unset when the view models are built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = PrizeClaimAddressFragment()
    }
}
