/*
 * Lets the user accept a legal consent document, either by ticking a checkbox or by drawing a
 * signature, and sends the acceptance through LegalConsentTaskViewModel. onCreate parses the
 * consent model from JSON arguments, and onViewCreated hands it to the view model before observing
 * the consent method, the group logo and the button state. Checkbox changes and drawn, undone or
 * cleared paths all feed the view model, which decides whether the agree button is enabled.
 * Tapping agree observes the consent call. On success, a dialog is shown whose OK sets RESULT_OK
 * and finishes the activity, which is what the card fragment waits for.
 */
package com.talveno.android.feature.today.tasks.legalconsent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ConsentMethod
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserLegalConsent
import com.talveno.android.feature.account.web.WebViewActivity
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.rm.freedrawview.FreeDrawView
import com.rm.freedrawview.PathDrawnListener
import com.squareup.picasso.Picasso
import javax.inject.Inject

private const val ARG_LEGAL_CONSENT_JSON = "argLegalConsentJson"

class LegalConsentTaskFragment : BaseFragment() {
    /**
     * Filled only when arguments are present; onViewCreated and openDocumentDetailActivity both
     * read it.
     */
    private lateinit var legalConsentModel: LegalConsentModel

    private var signingContainer: ViewGroup? = null
    private var groupLogoIv: ImageView? = null
    private var agreeBtn: Button? = null
    private var consentCheckbox: CheckBox? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created lazily by the injected factory, so viewModelFactory must be set before first access;
     * onAttach does this.
     */
    val legalConsentTaskViewModel: LegalConsentTaskViewModel by viewModels { viewModelFactory }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).run {
            // Runs before onCreate and before any view model access, so the lazy factory lookup
            // finds the injected field.
            appComponent.inject(this@LegalConsentTaskFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val legalConsentJson = args.getString(ARG_LEGAL_CONSENT_JSON)
            legalConsentModel = Gson().fromJson(legalConsentJson, LegalConsentModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_legal_consent_task, container, false)
        // Runs before the other lookups and wires the drawing view's own listeners to the path
        // count.
        bindDrawingView(rootView)

        signingContainer = rootView.findViewById<ViewGroup>(R.id.signingContainer)
        groupLogoIv = rootView.findViewById<ImageView>(R.id.groupLogoIv)
        agreeBtn = rootView.findViewById<Button>(R.id.agreeBtn)

        consentCheckbox = rootView.findViewById<CheckBox>(R.id.consentCheckbox)

        rootView.findViewById<Button>(R.id.viewDocumentBtn)
            .setOnClickListener { openDocumentDetailActivity() }

        // Each tap starts a new consent request and observes it. Every emission, including the
        // initial loading one, reaches onConsentDocumentResponse.
        rootView.findViewById<Button>(R.id.agreeBtn)
            .setOnClickListener {
                legalConsentTaskViewModel.consentDocument().observe(
                    viewLifecycleOwner, { onConsentDocumentResponse(it) })
            }

        // Finishes without setting a result, so the activity returns RESULT_CANCELED and the card
        // fragment does not complete the task.
        rootView.findViewById<TextView>(R.id.cancelBtn)
            .setOnClickListener { requireActivity().finish() }

        // A checked box enables the agree button, and an unchecked one disables it again.
        consentCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            legalConsentTaskViewModel.setCheckboxFlag(isChecked)
        }

        return rootView
    }

    private fun bindDrawingView(rootView: View) {
        val drawingView: FreeDrawView = rootView.findViewById(R.id.drawingView)
        // Tell Heap Autocapture library to ignore this view.
        AnalyticsHelper.ignoreView(drawingView)

        // After undo or clear, the remaining path count is sent again. For example, undoing the
        // only path gives 0, which disables the agree button.
        rootView.findViewById<ImageView>(R.id.undoBtn)
            .setOnClickListener {
                drawingView.undoLast()
                legalConsentTaskViewModel.setSigningPathCount(drawingView.getPathCount(true))
            }
        rootView.findViewById<ImageView>(R.id.clearBtn)
            .setOnClickListener {
                drawingView.clearDraw()
                legalConsentTaskViewModel.setSigningPathCount(drawingView.getPathCount(true))
            }
        drawingView.setOnPathDrawnListener(object : PathDrawnListener {
            override fun onPathStart() {
            }

            override fun onNewPathDrawn() {
                // Track Path count.
                legalConsentTaskViewModel.setSigningPathCount(drawingView.getPathCount(true))
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before consentMethod is observed. The view model's builder reads the model
        // when it first becomes active, and without it the method would fall back to checkbox.
        legalConsentTaskViewModel.setLegalConsent(legalConsentModel)

        legalConsentTaskViewModel.consentMethod.observe(
            viewLifecycleOwner,
            { onConsentMethod(it) })

        legalConsentTaskViewModel.groupLogoUrl.observe(
            viewLifecycleOwner,
            { onGroupLogoReady(it) })

        // The button starts disabled, because the view model's flag begins as false.
        legalConsentTaskViewModel.buttonEnabled.observe(viewLifecycleOwner, {
            agreeBtn?.isEnabled = it
        })
    }

    private fun onConsentMethod(consentMethod: ConsentMethod) {
        when (consentMethod) {
            ConsentMethod.signing -> {
                consentCheckbox?.toGoneVisibility()
                signingContainer?.toVisibleVisibility()
                agreeBtn?.text = getString(R.string.i_agree)
            }
            else -> {
                consentCheckbox?.toVisibleVisibility()
                signingContainer?.toGoneVisibility()
                agreeBtn?.text = getString(R.string.string_continue)
            }
        }
    }

    private fun onGroupLogoReady(logoUrl: String) {
        // Scales the logo to fit within a 600 by 600 box while keeping its aspect ratio; this is
        // skipped if the view reference is null.
        groupLogoIv?.let { Picasso.get().load(logoUrl)
            .resize(600, 600)
            .centerInside()
            .into(it)
        }
    }

    /**
     * Handle the response from the "consent document" endpoint. If all was successful then
     * show a success message to the user. Otherwise hand the response to the default handling.
     */
    internal fun onConsentDocumentResponse(response: ApiResponse<UserLegalConsent>) {
        hideLoading()
        // On success, show a success dialog message
        when (response.responseStatus) {
            ResponseStatus.SUCCESS -> {
                showConsentApprovedMessage()
            }
            else -> processDefaultResponse(response)
        }
    }

    private fun showConsentApprovedMessage() {
        val dialogFragment = ConfirmationDialogFragment.newInfoInstance(
            null, getString(R.string.you_signed_document),
            getString(R.string.ok),
            null)
        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                // RESULT_OK is the status LegalConsentCardFragment checks before completing the
                // task.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }

            override fun onNegativeClick() {
                // Nothing to do
            }
        })
        showDialog(dialogFragment)
    }

    private fun openDocumentDetailActivity() {
        // Open the WebViewActivity class and set the model so it can be shown.
        val intent = Intent(context, WebViewActivity::class.java)
        // Falls back to a generic title when the document has no name.
        val documentTitle = legalConsentModel.documentName ?: getString(R.string.view_document)
        // Set the title of the document.
        intent.putExtra("argTitle", documentTitle)
        // Set the URL of the document.
        intent.putExtra("argUrl", legalConsentModel.documentUrl)
        startActivity(intent)
    }

    companion object {
        /**
         * Holds the same value as the file-level constant of this name, so the key written by
         * newInstance and the key read in onCreate match.
         */
        private const val ARG_LEGAL_CONSENT_JSON = "argLegalConsentJson"

        /**
         * Creates a new [LegalConsentTaskFragment] instance.
         *
         * @return A new instance of [LegalConsentTaskFragment].
         */
        @JvmStatic
        fun newInstance(legalConsentJson: String):
                LegalConsentTaskFragment = LegalConsentTaskFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LEGAL_CONSENT_JSON, legalConsentJson)
            }
        }
    }
}
