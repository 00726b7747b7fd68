/*
 * Lets the user photograph, pick images or pick a PDF for a detail-supplement task, then returns
 * the new supplement id as the activity result. The intent extras seed the shared
 * DocumentSubmissionViewModel, and the observers set up in setupViews drive the screens. The flow
 * runs from the member detail picker to a supplement choice, then the option list, then the in-app
 * camera or a system picker. Picked images collect in selectedUris and bring up the presenter. A
 * picked PDF is copied to the cache, set as selectedFile and uploaded from that observer.
 * pickerOption carries the chosen option across the round trip to the system picker.
 */
package com.talveno.android.feature.today.tasks.detailsupplement

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.talveno.android.R
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.models.GroupMemberDetailSupplement
import com.talveno.android.feature.account.sponsor.MySponsorDetailPickerFragment
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionImageFragment
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOption
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOptionSelectionFragment
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel
import com.talveno.android.utils.FileUtils
import kotlinx.coroutines.launch

/**
 * Used both to filter the system picker and to tag the copied file given to the view model, so the
 * two always agree.
 */
private const val MIME_PDF = "application/pdf"

/**
 * Submits the document a detail-supplement task asks for: the user takes photos, picks images or
 * picks a PDF, and the result carries the new group membership detail supplement id under
 * "argGroupMembershipDetailSupplementId" so the card can complete its task.
 */
class DocumentSubmissionTaskActivity : BaseActivity() {

    /**
     * Assigned in initializeViewModels; as a lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var documentSubmissionViewModel: DocumentSubmissionViewModel

    /**
     * The option that started the last picker, so the picked content goes to the right place.
     */
    private var pickerOption: DocumentSubmissionOption? = null

    /**
     * Injection happens before super.onCreate, so viewModelFactory is already filled for any setup
     * the base onCreate triggers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as TalveNoApplication).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Any of the three extras may be null, since getStringExtra returns null when an extra is
     * absent; setupViews and showOptions branch on memberDetailId and supplementId being null.
     */
    override fun initializeViewModels() {
        documentSubmissionViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(DocumentSubmissionViewModel::class.java)
        documentSubmissionViewModel.memberDetailId = intent.getStringExtra(ARG_MEMBER_DETAIL_ID)
        documentSubmissionViewModel.supplementId = intent.getStringExtra(ARG_SUPPLEMENT_ID)
        documentSubmissionViewModel.supplementName = intent.getStringExtra(ARG_SUPPLEMENT_NAME)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_document_submission_task)
    }

    override fun setupViews() {
        // With no supplement name from the intent the generic submit title is shown; showOptions
        // later overwrites it with the chosen supplement's name.
        findViewById<Toolbar>(R.id.toolbar)?.title =
            documentSubmissionViewModel.supplementName ?: getString(R.string.submit_document)

        // A member detail handed in goes straight to the options; without one, or where the member has no value for it,
        // the member detail is picked (or filled in) first, then the options follow.
        if (documentSubmissionViewModel.memberDetailId != null) {
            loadFragment(DocumentSubmissionOptionSelectionFragment.newInstance(), null)
        }
        // The member's own membership detail (what the supplement is saved on) is looked up from the member detail id.
        documentSubmissionViewModel.submissionNeedsDetails().observe(this, Observer {
            // The tag check keeps a second picker from being stacked when the event fires again,
            // for example when the observer is attached anew.
            if (supportFragmentManager.findFragmentByTag("fragmentMemberDetailTag") == null) {
                replaceFragment(MySponsorDetailPickerFragment.newInstance(), "fragmentMemberDetailTag", false)
            }
        })
        // Acts only while the member detail picker is on screen. With a supplement id from the
        // intent the options open directly; otherwise the member's supplements are observed and
        // pickSupplement chooses one.
        documentSubmissionViewModel.selectedMembershipDetail.observe(this, Observer {
            if (supportFragmentManager.findFragmentByTag("fragmentMemberDetailTag") == null) return@Observer
            if (documentSubmissionViewModel.supplementId != null) showOptions()
            else documentSubmissionViewModel.supplements.observe(this, Observer(::pickSupplement))
        })

        documentSubmissionViewModel.selectedOption.observe(this, Observer { onOptionSelected(it) })

        // Example: the first image moves the list from empty to one item and shows the presenter;
        // a second image finds the tag and leaves the screen as it is.
        documentSubmissionViewModel.selectedUris.observe(this, Observer { uris ->
            // The presenter is shown once, when the first image arrives.
            if (uris.isNotEmpty() && supportFragmentManager.findFragmentByTag("fragmentPhotosPresenterTag") == null) {
                replaceFragment(ImagesPresenterFragment.newInstance(), "fragmentPhotosPresenterTag", true)
            }
        })

        // The upload starts once the picked document has reached the view model.
        documentSubmissionViewModel.selectedFile.observe(this, Observer {
            // Clearing pickerOption before uploading means a later delivery of the same file, such
            // as on re-observation, does not start a second upload.
            if (pickerOption == DocumentSubmissionOption.SUBMIT_DOCUMENT) {
                pickerOption = null
                documentSubmissionViewModel.submitFile()
            }
        })

        documentSubmissionViewModel.isLoading.observe(this, Observer { loading ->
            if (loading) showLoading() else hideLoading()
        })

        documentSubmissionViewModel.uploadSuccess.observe(this, Observer { response ->
            if (response.isSuccess) {
                // response.data is returned to the caller under this key; on failure the activity
                // stays open so the user can try again.
                setResult(RESULT_OK, Intent().putExtra("argGroupMembershipDetailSupplementId", response.data))
                finish()
            } else {
                showMessage(getString(R.string.error), response.message)
            }
        })
    }

    /**
     * Example: 0 supplements shows a message and stays on the picker; 1 goes straight to the
     * options; 3 shows a dialog of three names, where a null name appears blank and the tapped
     * index selects the supplement.
     */
    private fun pickSupplement(supplements: List<GroupMemberDetailSupplement>) {
        when (supplements.size) {
            0 -> showMessage(getString(R.string.sorry), getString(R.string.no_document_available))
            1 -> showOptions(supplements.first())
            else -> AlertDialog.Builder(this)
                .setTitle(getString(R.string.what_submitting))
                .setItems(supplements.map { it.name ?: "" }.toTypedArray()) { _, which -> showOptions(supplements[which]) }
                .show()
        }
    }

    /**
     * With a supplement, its id and name are copied into the view model and toolbar before the
     * option list replaces the picker. With none, the values taken from the intent in
     * initializeViewModels stay.
     */
    private fun showOptions(supplement: GroupMemberDetailSupplement? = null) {
        supplement?.let {
            documentSubmissionViewModel.supplementId = it.groupMemberDetailSupplementId
            documentSubmissionViewModel.supplementName = it.name
            findViewById<Toolbar>(R.id.toolbar)?.title = it.name
        }
        replaceFragment(DocumentSubmissionOptionSelectionFragment.newInstance(), null, false)
    }

    /**
     * Only TAKE_PHOTO stays inside the app; the other two options leave it through the system
     * picker and come back in onActivityResult.
     */
    private fun onOptionSelected(option: DocumentSubmissionOption) {
        when (option) {
            DocumentSubmissionOption.TAKE_PHOTO ->
                replaceFragment(DocumentSubmissionImageFragment.newInstance(), null, true)
            DocumentSubmissionOption.SELECT_IMAGE -> openPicker(option, "image/*")
            DocumentSubmissionOption.SUBMIT_DOCUMENT -> openPicker(option, MIME_PDF)
        }
    }

    /**
     * pickerOption is set before launching so the result handler and the selectedFile observer
     * know which picker answered; CATEGORY_OPENABLE limits results to content that can be opened
     * as a stream. The request code must match the one checked in onActivityResult.
     */
    private fun openPicker(option: DocumentSubmissionOption, mimeType: String) {
        pickerOption = option
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeType)
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Cancelled results, results without a URI and other request codes fall through to super
        // untouched.
        if (requestCode == 123 && resultCode == RESULT_OK && uri != null) {
            if (pickerOption == DocumentSubmissionOption.SELECT_IMAGE) {
                // Any other recorded option, which in practice is SUBMIT_DOCUMENT, takes the PDF
                // branch below.
                documentSubmissionViewModel.addSelectedUri(uri, false)
            } else {
                // The document is copied into the cache directory before it is uploaded.
                lifecycleScope.launch {
                    val file = FileUtils.getFileFromUri(
                        uri,
                        cacheDir,
                        FileUtils.getDefaultFileName("pdf"),
                        contentResolver
                    )
                    // Setting the file fires the selectedFile observer, which starts the upload.
                    documentSubmissionViewModel.setSelectedFile(file, MIME_PDF)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The toolbar up arrow behaves like the back key, so a fragment on the back stack is
            // popped before the activity closes.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
