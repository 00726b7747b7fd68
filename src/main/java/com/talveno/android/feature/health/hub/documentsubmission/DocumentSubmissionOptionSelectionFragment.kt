/*
 * Asks the user to upload a copy of a named supplement and offers three choices: take a photo,
 * pick an image or submit a document. Each button only records its DocumentSubmissionOption on a
 * DocumentSubmissionViewModel; this fragment does not open a camera or picker itself. The view
 * model is scoped to the host activity, so the activity and its other fragments get the same
 * instance and the same recorded choice. Injection in onAttach must run before onCreate, which
 * needs the factory to build the view model.
 */
package com.talveno.android.feature.health.hub.documentsubmission

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import javax.inject.Inject

class DocumentSubmissionOptionSelectionFragment : BaseFragment() {
    /**
     * Set by the app component in onAttach; reading it earlier throws because the property is
     * lateinit.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory
    lateinit var documentSubmissionViewModel: DocumentSubmissionViewModel

    companion object {
        @JvmStatic
        fun newInstance() = DocumentSubmissionOptionSelectionFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity as the owner, so the instance outlives this fragment and is shared
        // with everything else scoped to the same activity.
        documentSubmissionViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            DocumentSubmissionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_document_submission_option_selection, container, false)
        // When supplementName is null the message names a generic "document" string instead, so
        // the text is never built from null.
        view.findViewById<TextView>(R.id.topMessageTv)
            .setText(
                getString(R.string.please_upload_copy, documentSubmissionViewModel.supplementName ?: getString(R.string.document))
            )
        // Each of the three click handlers only passes its option to the view model.
        view.findViewById<LinearLayout>(R.id.takePhotoBtn)
            .setOnClickListener {
                documentSubmissionViewModel.setOptionSelected(DocumentSubmissionOption.TAKE_PHOTO)
            }
        view.findViewById<LinearLayout>(R.id.selectImageTv)
            .setOnClickListener {
                documentSubmissionViewModel.setOptionSelected(DocumentSubmissionOption.SELECT_IMAGE)
            }
        view.findViewById<LinearLayout>(R.id.uploadDocumentBtn)
            .setOnClickListener {
                documentSubmissionViewModel.setOptionSelected(DocumentSubmissionOption.SUBMIT_DOCUMENT)
            }
        return view
    }

    /**
     * onAttach runs before onCreate, so viewModelFactory is injected by the time onCreate builds
     * the view model.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireContext().applicationContext as TalveNoApplication).appComponent.inject(this)
    }
}
