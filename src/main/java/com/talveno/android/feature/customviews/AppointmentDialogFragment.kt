/*
 * Shows a dialog that cannot be cancelled, where the user picks a medical service type and a
 * postcode, then hands both to an AppointmentSearchListener and logs an analytics event.
 * Dependencies are injected in onAttach, so onCreate can build the UserViewModel and observe the
 * user. Each successful user result refills the service spinner from its booking codes.
 * onCreateView builds the postcode autocomplete from a region-specific CSV resource and starts the
 * spinner empty, and a default service type passed as JSON in the arguments locks the spinner to
 * that type.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.PostCode
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStreamReader
import java.util.Locale
import javax.inject.Inject

private const val ARG_SERVICE_TYPE = "argServiceType"

class AppointmentDialogFragment : DialogFragment() {

    /**
     * Set only when an entry is picked from the postcode dropdown; onSearchClick also requires the
     * field text to still match it.
     */
    private var selectedPostcode: PostCode? = null
    /**
     * Renames the generated setter on the JVM so it doesn't clash with the explicit
     * setAppointmentSearchListener below, which has the same signature.
     */
    @set:JvmName("assignAppointmentSearchListener")
    var appointmentSearchListener: AppointmentSearchListener? = null
    fun setAppointmentSearchListener(listener: AppointmentSearchListener?) {
        appointmentSearchListener = listener
    }
    /**
     * When non-null, the spinner is preselected to this type and disabled each time it is
     * refilled.
     */
    private var defaultServiceType: MedicalServiceType? = null

    private lateinit var serviceTypeSpinner: Spinner
    private lateinit var locationEt: AutoCompleteTextView
    private lateinit var searchBtn: Button
    private lateinit var cancelBtn: Button
    lateinit var userViewModel: UserViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var localDataManager: LocalDataManager

    companion object {
        @JvmStatic
        fun newInstance(serviceType: MedicalServiceType? = null) =
            AppointmentDialogFragment().apply {
                arguments = Bundle().apply {
                    // Gson writes a null type as the JSON literal null, which onCreate reads back
                    // as null, so no default is set.
                    putString(ARG_SERVICE_TYPE, Gson().toJson(serviceType))
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val serviceTypeString = it.getString(ARG_SERVICE_TYPE)
            defaultServiceType = Gson().fromJson(serviceTypeString, MedicalServiceType::class.java)
        }

        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // Observed with the fragment as lifecycle owner, so results arrive only once it is
        // started, after onCreateView has created the spinner that onUserReady refills.
        userViewModel.getUserWithBehavior(false)?.observe(this) {
            onUserReady(it!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_appointment_dialog, container, false)
        // The title feature has to be requested before the dialog's content is set from the view
        // this method returns.
        configurateDialog()
        setupViews(rootView)
        return rootView
    }

    private fun setupViews(rootView: View) {
        serviceTypeSpinner = rootView.findViewById(R.id.serviceTypeSpinner)
        locationEt = rootView.findViewById(R.id.locationEt)
        searchBtn = rootView.findViewById(R.id.searchBtn)
        cancelBtn = rootView.findViewById(R.id.cancelBtn)

        searchBtn.setOnClickListener {
            onSearchClick()
        }

        cancelBtn.setOnClickListener {
            dismiss()
        }

        preparePostCodes()
        // Starts with an empty spinner; onUserReady replaces it with the user's booking codes.
        prepareServiceTypes(emptyList())
    }

    private fun onSearchClick() {
        val searchValue = locationEt.text
        if (searchValue.isEmpty()) return
        // Blocks search unless a suggestion was picked and the text wasn't edited afterwards; e.g.
        // choosing a postcode and then typing one more character leaves the text unequal to the
        // postcode's string form.
        if (selectedPostcode == null || searchValue.toString() != selectedPostcode.toString()) return
        // The spinner has no selection while its list is empty, so search does nothing until
        // service types load.
        val serviceType = serviceTypeSpinner.selectedItem as? MedicalServiceType ?: return

        val properties = mapOf(
            AnalyticsProperty.SERVICE_TYPE to serviceType.code,
            AnalyticsProperty.TITLE to (serviceType.display ?: "-")
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.BOOK_EXTERNAL_APPOINTMENT, properties)
        appointmentSearchListener?.onAppointmentSearch(serviceType, selectedPostcode!!)
        dismiss()
    }

    private fun preparePostCodes() {
        // Falls back to the default postcode list when the stored region is missing or unknown
        val postCodesStream = try {
            // A missing region falls back to "-", which is not a CountryRegion name, so valueOf
            // throws and the catch opens the default list.
            val settings = CountryRegion.valueOf(localDataManager.getObject("keyRegion", String::class.java, "-"))
            resources.openRawResource(settings.poscodesId)
        } catch (e: Exception) {
            resources.openRawResource(R.raw.postcodes)
        }


        val reader = CsvReader()
        reader.setContainsHeader(true)
        // The header row supplies the Pcode, Locality and State column names; use closes the
        // stream once all rows are read.
        val rows = InputStreamReader(postCodesStream).use { reader.read(it) }

        val postCodes = arrayListOf<PostCode>()
        rows.rows.forEach {
            val code = it.getField("Pcode")
            // Normalizes case: "SPRING HILL" becomes "Spring hill", because only the first
            // character is uppercased.
            val locality = it.getField("Locality").toLowerCase(Locale.ROOT).capitalize(Locale.ROOT)
            val state = it.getField("State")
            postCodes.add(PostCode(code, locality, state))
        }

        // The dropdown shows and filters entries by PostCode.toString(), the same string
        // onSearchClick compares against.
        val adapter = ArrayAdapter<PostCode>(requireContext(), android.R.layout.simple_dropdown_item_1line, postCodes)
        locationEt.setAdapter(adapter)
        AnalyticsHelper.trackEvent(AnalyticsEvents.POSTCODE_LOADED)

        locationEt.setOnItemClickListener { parent, _, position, _ ->
            val adapter = parent.adapter
            selectedPostcode = adapter.getItem(position) as? PostCode
        }
    }

    private fun prepareServiceTypes(serviceTypesList: List<MedicalServiceType>) {
        // Null display names sort as empty strings, so they come first: "Dental", null,
        // "Audiology" orders as null, Audiology, Dental.
        val sortedServiceTypes = serviceTypesList.sortedBy { it.display ?: "" }
        val adapter = ArrayAdapter<MedicalServiceType>(requireContext(), R.layout.simple_spinner_item, sortedServiceTypes)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        serviceTypeSpinner.adapter = adapter
        defaultServiceType?.let {
            val position = adapter.getPosition(it)
            serviceTypeSpinner.setSelection(position)
            serviceTypeSpinner.isEnabled = false
        }
    }

    private fun configurateDialog() {
        // With these settings, back presses and outside touches don't close the dialog, so only
        // the search and cancel buttons dismiss it.
        isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    /**
     * Injects the factory and data manager before onCreate and onCreateView use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    private fun onUserReady(userResponse: ApiResponse<User>) {
        // Any non-success status resets the spinner to empty, and a successful user without
        // booking codes does the same.
        if (userResponse.responseStatus == ResponseStatus.SUCCESS) {
            val serviceTypes = userResponse.data?.bookingCodes ?: listOf()
            prepareServiceTypes(serviceTypes)
        } else {
            prepareServiceTypes(emptyList())
        }
    }
}
