/*
 * A Compose-backed fragment that shows the images gathered for a document submission and passes
 * user actions to a DocumentSubmissionViewModel scoped to the host activity. onAttach injects
 * viewModelFactory, and onCreate then needs it to obtain the view model, so that order matters.
 * ImagesPresenterScreen gets the view model and three callbacks. Tapping an image opens it full
 * screen, adding an image sets the SELECT_IMAGE option on the view model, and submitting asks for
 * confirmation before calling submitPhotos.
 */
package com.talveno.android.feature.today.tasks.detailsupplement

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOption
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel
import com.talveno.android.feature.today.tasks.physio.FullScreenPhotoActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import javax.inject.Inject

class ImagesPresenterFragment: BaseFragment() {

    /**
     * Not injected; assigned in onCreate from the activity-scoped provider.
     */
    lateinit var documentSubmissionViewModel: DocumentSubmissionViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping to the activity means any other fragment of the same activity that asks with
        // this factory gets the same instance, with the same images and state.
        documentSubmissionViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(DocumentSubmissionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =

        ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, so it
            // does not outlive the fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                ImagesPresenterScreen(
                    documentSubmissionViewModel = documentSubmissionViewModel,
                    onImageClicked = {
                        onImageClicked(it)
                    },
                    addNewImage = {
                        addNewImage()
                    },
                    onSubmitPhotos = {

                        onSubmitPhotos()
                    }
                )
            }
        }

    private fun addNewImage() {
        // No picker is opened here; the fragment only records the option on the shared view model.
        documentSubmissionViewModel.setOptionSelected(DocumentSubmissionOption.SELECT_IMAGE)
    }

    private fun onImageClicked(imageUri: Uri) {
        // Casting activity to Context throws if the fragment is detached, because activity is then
        // null.
        Intent(activity as Context, FullScreenPhotoActivity::class.java).apply {

            // The Uri goes in as a Parcelable extra under "argPhotoUri".
            putExtra("argPhotoUri", imageUri)

            startActivity(this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        requireActivity().application.run {

            (this as TalveNoApplication).appComponent.inject(this@ImagesPresenterFragment)
        }
    }

    private fun onSubmitPhotos() {

        ConfirmationDialogFragment.newInfoInstance(
            title = null,
            message = getString(R.string.are_you_sure_submit_photos),
            positiveText = getString(R.string.submit),
            negativeText = getString(R.string.cancel)
        ).run {


            setConfirmationListener(object : ConfirmationListener {

                // The analytics event is tracked only on confirmation and before submitPhotos is
                // called; the negative choice does nothing.
                override fun onPositiveClick() {

                    AnalyticsHelper.trackEvent(AnalyticsEvents.DOCUMENT_SUBMISSION_SUBMIT)
                    documentSubmissionViewModel.submitPhotos()
                }

                override fun onNegativeClick() {

                }

            })

            showDialog(this)
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment
         *
         * @return A new instance of fragment ImagesPresenterFragment
         */
        @JvmStatic
        fun newInstance() = ImagesPresenterFragment()
    }
}
