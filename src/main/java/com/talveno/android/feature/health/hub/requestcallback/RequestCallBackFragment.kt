/*
 * Builds a form at runtime from the field list that the view model loads, then validates the
 * entries and submits them. formOptions drives onFormOptions, which replaces the container's views
 * with one view per field, each tagged with the field's name. readValue and onSubmitClick find
 * those views again by that tag, so field names need to be unique within the list. The submit
 * button is made visible only after a successful list has been rendered. A submit that passes
 * validation sends a name-to-value map and, if it succeeds, finishes the activity with RESULT_OK.
 */
package com.talveno.android.feature.health.hub.requestcallback

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talveno.android.R
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CustomFieldOption
import com.talveno.android.data.models.FormFieldOption
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject

/**
 * The call-back request form: one entry per field of the group's "request a call back" support
 * option, pre-filled from the member's details, sent to the group when every required field is
 * filled in and valid.
 */
class RequestCallBackFragment : BaseFragment() {
    @Inject lateinit var viewModelFactory: ViewModelFactory

    private val requestCallBackViewModel: RequestCallBackViewModel by viewModels { viewModelFactory }

    private lateinit var fieldsContainer: LinearLayout
    private lateinit var submitBtn: Button
    private lateinit var messageTv: TextView
    /**
     * Holds the fields that were last rendered, and onSubmitClick walks this list. It stays empty
     * until a successful response arrives.
     */
    private var fields: List<FormFieldOption> = emptyList()

    /**
     * Injection has to run here, before onViewCreated first reads requestCallBackViewModel,
     * because that delegate builds the view model with viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_request_call_back, container, false)
        fieldsContainer = rootView.findViewById(R.id.fieldsContainer)
        submitBtn = rootView.findViewById(R.id.submitBtn)
        messageTv = rootView.findViewById(R.id.messageTv)
        submitBtn.setOnClickListener { onSubmitClick() }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a true value shows the message. A false value does not hide a message that is
        // already shown.
        requestCallBackViewModel.hasOutstandingMemberDetails.observe(viewLifecycleOwner) { outstanding ->
            if (outstanding) {
                messageTv.text = getString(R.string.request_callback_outstanding_details)
                messageTv.toVisibleVisibility()
            }
        }
        requestCallBackViewModel.formOptions.observe(viewLifecycleOwner, ::onFormOptions)
    }

    /**
     * A loading response shows the spinner and returns. An error leaves any fields that are
     * already shown in place. On success the old field views are removed before the new ones are
     * added, so a repeated emission does not duplicate the rows.
     */
    private fun onFormOptions(response: ApiResponse<List<FormFieldOption>>) {
        if (response.isLoading) {
            showLoading()
            return
        }
        hideLoading()
        if (!response.isSuccess) {
            showMessage(getString(R.string.sorry), response.message)
            return
        }
        // A null list renders no rows, but the submit button is still shown.
        fields = response.data.orEmpty()
        fieldsContainer.removeAllViews()
        fields.forEach { fieldsContainer.addView(createFieldView(it)) }
        submitBtn.toVisibleVisibility()
    }

    /**
     * Fields with options become a spinner, any other field a text entry.
     */
    private fun createFieldView(field: FormFieldOption): View {
        val options = field.options
        if (!options.isNullOrEmpty()) {
            return LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                // The tag goes on the wrapper, not on the spinner. readValue expects the spinner
                // to be child 1, right after the label.
                tag = field.name
                addView(TextView(context).apply { text = field.label })
                addView(Spinner(context).apply {
                    adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, options)
                    // Preselects the option whose value equals the stored value. With no match,
                    // the spinner stays on its first option.
                    val index = options.indexOfFirst { it.value == field.value }
                    if (index >= 0) setSelection(index)
                    isEnabled = field.isEditable
                })
            }
        }
        val layout = TextInputLayout(requireContext())
        layout.tag = field.name
        layout.hint = field.hint ?: field.label
        val editText = TextInputEditText(layout.context)
        // The type is matched case-insensitively, so "Email" and "email" give the same keyboard.
        // Any other type falls back to plain text.
        editText.inputType = when (field.inputType.lowercase()) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "tel", "phone" -> InputType.TYPE_CLASS_PHONE
            "number" -> InputType.TYPE_CLASS_NUMBER
            "textarea" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            else -> InputType.TYPE_CLASS_TEXT
        }
        editText.setText(field.value)
        editText.isEnabled = field.isEditable
        layout.addView(editText)
        return layout
    }

    /**
     * Finds the field's view by its name tag. A text entry gives its trimmed text, and a spinner
     * gives the value of its selected item when that item is a CustomFieldOption. A missing view
     * or any other view type gives an empty string.
     */
    private fun readValue(field: FormFieldOption): String {
        val view = fieldsContainer.findViewWithTag<View>(field.name) ?: return ""
        return when (view) {
            is TextInputLayout -> view.editText?.text?.toString()?.trim().orEmpty()
            is LinearLayout -> ((view.getChildAt(1) as? Spinner)?.selectedItem as? CustomFieldOption)?.value.orEmpty()
            else -> ""
        }
    }

    /**
     * Checks every field before stopping, so all errors show at once. A blank required field gets
     * field_required, and a non-blank value that fails isValidValue gets field_invalid. Errors
     * appear only on text entries, because spinner rows are not TextInputLayouts, and a null error
     * clears an earlier one. Blank values are left out of the map, which keeps the field order.
     */
    private fun onSubmitClick() {
        val values = LinkedHashMap<String, String>()
        var valid = true
        fields.forEach { field ->
            val value = readValue(field)
            val layout = fieldsContainer.findViewWithTag<View>(field.name) as? TextInputLayout
            val error = when {
                field.isRequired && value.isBlank() -> getString(R.string.field_required)
                value.isNotBlank() && !field.isValidValue(value) -> getString(R.string.field_invalid)
                else -> null
            }
            layout?.error = error
            if (error != null) valid = false
            if (value.isNotBlank()) values[field.name] = value
        }
        if (!valid) return

        // A null result from the view model ends the submit without showing the loading indicator.
        val result = requestCallBackViewModel.submitRequest(values) ?: return
        showLoading()
        result.observe(viewLifecycleOwner) { response ->
            hideLoading()
            if (response.isSuccess) {
                submitBtn.toGoneVisibility()
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            } else {
                // On failure the submit button stays visible, so the user can send again.
                showMessage(getString(R.string.sorry), response.message)
            }
        }
    }

    companion object {
        fun newInstance() = RequestCallBackFragment()
    }
}
