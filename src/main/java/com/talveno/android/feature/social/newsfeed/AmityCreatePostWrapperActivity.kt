/*
 * Lets the user write a text post for a community, optionally with one image from the gallery or
 * camera, and publishes it through the social SDK. The community arrives as a JSON intent extra
 * and is parsed in onCreate. Picked images come back through onActivityResult, are copied into a
 * cache file and shown as a preview by setImageFile. createPost either uploads that file first and
 * creates the post once the upload reports COMPLETE, or posts the text alone. On success a dialog
 * sets RESULT_OK and finishes, while the close button and back both go through a discard
 * confirmation.
 */
package com.talveno.android.feature.social.newsfeed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.AmityCommunityDto
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.Constants
import com.talveno.android.utils.FileUtils
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_amity_create_post_wrapper.*
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

const val ARG_AMITY_COMMUNITY_ID = "argAmityCommunityId"
/**
 * Intent extra key whose value is the community serialized as JSON, read back with Gson in
 * onCreate.
 */
const val ARG_AMITY_COMMUNITY = "argAmityCommunity"

class AmityCreatePostWrapperActivity : BaseActivity() {

    /**
     * Stays null when the launching intent has no community extra; the toolbar title then falls
     * back to the generic create-post string.
     */
    private var amityCommunity: AmityCommunityDto? = null

    /**
     * Set by setImageFile and cleared by removeImageFile; whether it is null decides which branch
     * createPost takes.
     */
    private var attachedImageFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is parsed before super.onCreate, so amityCommunity is already filled if the
        // base class runs setup such as setupViews during that call.
        val amityCommunityJson = intent.getStringExtra(ARG_AMITY_COMMUNITY)
        amityCommunityJson?.let {
            amityCommunity = Gson().fromJson(it, AmityCommunityDto::class.java)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initializeViewModels() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_amity_create_post_wrapper)
    }

    override fun setupViews() {
        toolbar?.setBackgroundResource(R.color.white)
        toolbar?.setTitleTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
        toolbar?.title = amityCommunity?.displayName ?: getString(R.string.create_post)
        // The up button shows a close icon, and onOptionsItemSelected routes it to the discard
        // dialog instead of plain navigation.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

        removeImageIv.setOnClickListener {
            removeImageFile()
        }

        postTextTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence counts as length 0, so the button is enabled only while at least
                // one character is typed, matching the empty check in createPost.
                createPostBtn.isEnabled = (s?.length?: 0) > 0
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        createPostBtn.setOnClickListener {
            createPost()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.amity_create_post, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Tapping close asks for confirmation rather than finishing immediately.
        if (item.itemId == android.R.id.home) {
            showDiscardDialog()
            return true
        } else if (item.itemId == R.id.menu_image_btn) {
            Timber.d("On image click")
            // The picker's result returns to onActivityResult under ImagePicker.REQUEST_CODE, with
            // the image limited to 2048 by 2048.
            ImagePicker.with(this)
                .galleryOnly()
                .maxResultSize(2048, 2048)
                .start()
            return true
        } else if (item.itemId == R.id.menu_camera_btn) {
            Timber.d("On camera click")
            // Same flow as the gallery option, but the picker is restricted to the camera.
            ImagePicker.with(this)
                .cameraOnly()
                .maxResultSize(2048, 2048)
                .start()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showDiscardDialog() {
        val fragment = ConfirmationDialogFragment.newWarningInstance(
            title = getString(R.string.amity_discard_post_title),
            message = getString(R.string.amity_discard_post_message),
            positiveText = getString(R.string.amity_discard),
            negativeText = getString(R.string.cancel)
        )
        // Only the positive button finishes the activity and drops the draft; the negative handler
        // does nothing here.
        fragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                finish()
            }

            override fun onNegativeClick() {
            }

        })
        showDialog(fragment)
    }

    /**
     * super is not called, so back never closes the screen without going through the discard
     * dialog.
     */
    override fun onBackPressed() {
        showDiscardDialog()
    }

    /**
     * Called from the coroutine in onActivityResult after the picked image has been copied to a
     * local file.
     */
    fun setImageFile(localFile: File) {
        attachedImageFile = localFile

        attachContainer.toVisibleVisibility()

        // onlyScaleDown keeps an image smaller than 2048 pixels from being enlarged; larger images
        // are reduced and center-cropped to fit.
        Picasso.get()
            .load(localFile)
            .centerCrop()
            .resize(2048, 2048)
            .onlyScaleDown()
            .into(attachIv)
    }

    /**
     * With the file cleared, the next createPost takes the text-only path.
     */
    private fun removeImageFile() {
        attachedImageFile = null

        attachIv.setImageDrawable(null)

        attachContainer.toGoneVisibility()
    }

    private fun createPost() {
        // A null text becomes an empty string, which then hits the early return, so nothing is
        // posted without text.
        var text = postTextTv.text?.toString()?: ""

        if (text.isEmpty()) {
            return
        }

        Timber.d("About to post: $text")

        Timber.d("There is an image attached: ${attachedImageFile != null}")

        // Each branch below must call hideLoading on success and on every error path, or the
        // loading state stays up.
        showLoading()

        if (attachedImageFile != null) {
            val fileRepository = AmityCoreClient.newFileRepository()
            // Builds a file scheme Uri from the cached image for the SDK upload.
            val uri = Uri.fromFile(attachedImageFile)

            // Upload the image first, then create the post with it once the upload completes
            fileRepository.uploadImage(uri)
                .build()
                .transfer()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { response ->
                    when (response) {
                        is AmityUploadResult.PROGRESS -> {
                            // The upload stream emits PROGRESS events before a final COMPLETE or
                            // ERROR.
                            Timber.d("Progress: ${response.uploadInfo.progressPercentage}")
                        }
                        is AmityUploadResult.COMPLETE -> {
                            // The post is created only inside the COMPLETE case, so it is never
                            // sent before the image upload has finished.
                            AmitySocialClient.newPostRepository()
                                .createPost()
                                .targetCommunity(amityCommunity?.communityId?: "")
                                .image(response.file as AmityImage)
                                .text(text)
                                .build()
                                .post()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess { post ->
                                    hideLoading()
                                    Timber.d("Post posted! $post")
                                    showPostCreatedDialog()
                                }
                                .subscribe({}, { error ->
                                    hideLoading()
                                    Timber.e(error, "Error creating post")
                                    handleAmityError(error)
                                })

                            // Logged right after subscribing, before the post request has
                            // returned.
                            Timber.d("The image is complete")
                        }
                        is AmityUploadResult.ERROR -> {
                            // Shows the SDK's error message if it has one, otherwise the generic
                            // creation error.
                            hideLoading()
                            Timber.e(response.error)
                            showMessage(
                                getString(R.string.sorry),
                                response.error.message
                                    ?: getString(R.string.amity_post_creation_error)
                            )
                        }
                        else -> {
                            // Any other upload result type ends the loading state and shows the
                            // generic error.
                            hideLoading()
                            showMessage(
                                getString(R.string.sorry),
                                getString(R.string.amity_post_creation_error)
                            )
                        }
                    }
                }
                .doOnError { error ->
                    hideLoading()
                    Timber.e(error, "Error creating post")
                    handleAmityError(error)
                }
                .doOnComplete {
                    Timber.d("Image uplaod is now complete")
                }.subscribe({}, {})
        } else {
            // Text-only path: one request with no upload step, using the same success and error
            // handling as the image path.
            AmitySocialClient.newPostRepository()
                .createPost()
                .targetCommunity(amityCommunity?.communityId?: "")
                .text(text)
                .build()
                .post()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { post ->
                    hideLoading()
                    Timber.d("Post posted! $post")
                    showPostCreatedDialog()
                }.doOnError { error ->
                    hideLoading()
                    Timber.e(error, "Error creating post")
                    handleAmityError(error)
                }
                .subscribe({}, {})
        }

    }

    private fun handleAmityError(error: Throwable) {
        // Two known SDK error codes get specific messages; every other error, including ones that
        // map to no known code, gets the generic creation message.
        val amityError = AmityError.from(error)

        val errorMessage = when (amityError) {
            AmityError.LINK_NOT_ALLOWED -> getString(R.string.amity_post_creation_error_link)
            AmityError.BAN_WORD_FOUND -> getString(R.string.amity_post_creation_error_bad_word)
            else -> getString(R.string.amity_post_creation_error)
        }

        showMessage(getString(R.string.sorry), errorMessage)
    }

    fun showPostCreatedDialog() {
        // Info dialog with no negative button, so the user can only acknowledge it.
        val fragment = ConfirmationDialogFragment.newInfoInstance(
            title = null,
            message = getString(R.string.your_post_has_been_created),
            negativeText = null
        )
        fragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                // The launching screen receives RESULT_OK only after the user acknowledges the
                // created post.
                setResult(RESULT_OK)
                finish()
            }

            override fun onNegativeClick() {
            }

        })
        showDialog(fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the image picker's request code is handled here; all others go to the base
        // implementation.
        when (requestCode) {
            ImagePicker.REQUEST_CODE -> {
                when (resultCode) {
                    RESULT_OK -> {
                        //Set the image file here
                        showLoading()
                        // The copy runs in lifecycleScope, so it is tied to this activity's
                        // lifecycle; loading is shown until setImageFile has run.
                        lifecycleScope.launch {
                            // Copies the picked content into cacheDir under a default JPEG file
                            // name; the non-null assertion requires the result intent to carry a
                            // data Uri.
                            val localFile = FileUtils.getFileFromUri(
                                data?.data!!,
                                cacheDir,
                                FileUtils.getDefaultFileName(Constants.JPEG_SUFFIX),
                                contentResolver
                            )

                            setImageFile(localFile)

                            hideLoading()
                        }

                    }
                    ImagePicker.RESULT_ERROR -> {
                        // The picker supplies its own error text for failed picks.
                        showMessage(
                            getString(R.string.sorry),
                            ImagePicker.getError(data)
                        )
                    }
                    else -> {

                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

}
