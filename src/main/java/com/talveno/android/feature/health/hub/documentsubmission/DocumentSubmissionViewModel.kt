/*
 * Holds the choices a user makes while submitting a document supplement for one group member
 * detail, and performs the submission either as up to five images or as one file. Screens push
 * selections in through the setters and LiveData fields, then call submitPhotos or submitFile,
 * which read the current selected membership detail, upload through PhotoRepository, and attach
 * the returned photo ids with setGroupMembershipDetailSupplement. memberDetailId and supplementId
 * must be set first, and the membership detail is usually selected by submissionNeedsDetails. Each
 * outcome is published on uploadSuccess, and isLoading brackets the work.
 */
package com.talveno.android.feature.health.hub.documentsubmission

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetailSupplement
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.PhotoRepository
import com.talveno.android.utils.Constants
import com.talveno.android.utils.FileUtils
import com.talveno.android.utils.SingleLiveEvent
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import timber.log.Timber

class DocumentSubmissionViewModel @Inject constructor(
    private val groupMembershipRepository: GroupMembershipRepository,
    private val photoRepository: PhotoRepository,
    private val resourceProvider: SystemResourceProvider
) : ViewModel() {

    private val _selectedOption = SingleLiveEvent<DocumentSubmissionOption>()
    val selectedOption: LiveData<DocumentSubmissionOption> = _selectedOption

    /**
     * Both submit methods read this value; while it is null they end with the generic error and
     * make no network call.
     */
    private val _selectedMembershipDetail: MutableLiveData<String> =
        MutableLiveData<String>()
    val selectedMembershipDetail: LiveData<String> = _selectedMembershipDetail

    private val _selectedFile: MutableLiveData<File> = MutableLiveData()
    val selectedFile: LiveData<File> = _selectedFile

    /**
     * Starts as an empty list so the size check and the isEmpty check in submitPhotos work before
     * any selection.
     */
    private val _selectedUris: MutableLiveData<List<Uri>> =
        MutableLiveData(arrayListOf())
    val selectedUris: LiveData<List<Uri>> = _selectedUris

    /**
     * Overwritten by every addSelectedUri and setSelectedUris call, so it reflects only the source
     * of the most recent call.
     */
    var sourceIsCamera = false

    /** The mime type of entity retrieved/created - only applicable in the `FILE` case */
    lateinit var selectedMimeType: String

    /**
     * Must be non-null by the time an upload succeeds, because both submit methods pass it with !!
     * to the supplement call.
     */
    var supplementId: String? = null

    var supplementName: String? = null

    /**
     * Matched against groupMemberDetailId both in submissionNeedsDetails and in the supplements
     * lookup.
     */
    var memberDetailId: String? = null

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _uploadSuccess = MutableLiveData<ApiResponse<String>>()
    val uploadSuccess: LiveData<ApiResponse<String>> = _uploadSuccess

    /**
     * Created on the first call and then reused, so every caller of submissionNeedsDetails
     * observes the same event stream.
     */
    private var submissionNeedsDetailsLiveData: SingleLiveEvent<Unit>? = null

    fun setOptionSelected(option: DocumentSubmissionOption) {
        _selectedOption.postValue(option)
    }

    /**
     * Emits Unit when `memberDetailId` is null, or when no returned member detail has that id;
     * null data counts as "not found". Otherwise it selects the membership id of the matching
     * returned detail. Loading is shown only around the
     * repository call.
     */
    fun submissionNeedsDetails(forceRefresh: Boolean = false): LiveData<Unit> {
        if (submissionNeedsDetailsLiveData == null)
            submissionNeedsDetailsLiveData = SingleLiveEvent()

        // Without an id nothing can be matched, so the "needs details" event is emitted at once
        // without a repository call.
        if (memberDetailId == null) {
            submissionNeedsDetailsLiveData?.postValue(Unit)
        } else {
            viewModelScope.launch {
                _isLoading.postValue(true)
                val response =
                    groupMembershipRepository.getGroupMembershipDetails(shouldRefresh = forceRefresh)
                // If there is no data, this yields false, so a failed or empty response is treated
                // the same as a missing detail.
                val isMemberDetailIdOutstanding = response.data?.any { memberDetail ->
                    memberDetailId == memberDetail.groupMemberDetailId
                } ?: false
                _isLoading.postValue(false)

                if (!isMemberDetailIdOutstanding) {
                    Timber.d("Outstanding member detail!")
                    submissionNeedsDetailsLiveData?.postValue(Unit)
                } else {
                    // This repeats the same match to get its groupMembershipDetailId, a different
                    // field from the one compared. If that field is null, nothing is selected and
                    // no event is emitted.
                    response.data?.firstOrNull { memberDetail ->
                        memberDetailId == memberDetail.groupMemberDetailId
                    }?.groupMembershipDetailId?.let {
                        setSelectedMembershipDetail(it)
                    }
                }
            }
        }

        return submissionNeedsDetailsLiveData!!
    }

    /**
     * Each read of this getter builds a new liveData block and so queries again. Loading responses
     * are skipped and the first non-loading one is used. For example, groups with details [d1, d2]
     * and null flatten to [d1, d2], and the first detail whose id equals memberDetailId supplies
     * the list. No response, no data or no match all emit an empty list.
     */
    val supplements: LiveData<List<GroupMemberDetailSupplement>>
        get() = liveData<List<GroupMemberDetailSupplement>> {
            val flow: Flow<ApiResponse<List<Group>>> =
                groupMembershipRepository.getGroupsMembership(userId = "me", shouldRefresh = false)
            val supplements: List<GroupMemberDetailSupplement>? = flow.firstOrNull { response ->
                response.isLoading.not()
            }?.data?.fold(
                initial = emptyList<GroupMemberDetails>(),
                operation = { memberDetails: List<GroupMemberDetails>, group: Group ->
                    memberDetails + group.memberDetails.orEmpty()
                }
            )?.firstOrNull { groupMemberDetail: GroupMemberDetails ->
                groupMemberDetail.groupMemberDetailId == memberDetailId
            }?.supplements
            emit(supplements.orEmpty())
        }

    fun setSelectedMembershipDetail(membershipDetailId: String) {
        _selectedMembershipDetail.postValue(membershipDetailId)
    }

    fun setSelectedFile(newFile: File, mimeType: String) {
        // The mime type is stored before the file is posted so submitFile can pass both together.
        selectedMimeType = mimeType
        _selectedFile.postValue(newFile)
    }

    /**
     * The five-image cap is checked against the current value. With five URIs already present, the
     * new one is dropped, but sourceIsCamera is still updated.
     */
    fun addSelectedUri(newUri: Uri, sourceIsCamera: Boolean) {
        this.sourceIsCamera = sourceIsCamera
        val currentUrisValue = _selectedUris.value.orEmpty()
        if (currentUrisValue.size < 5) { //shouldn't choose more than five images
            _selectedUris.postValue(currentUrisValue + newUri)
            Timber.w("Posting!!")
        }
    }

    /**
     * Replaces the whole list and applies no five-item cap.
     */
    fun setSelectedUris(uris: List<Uri>, sourceIsCamera: Boolean) {
        this.sourceIsCamera = sourceIsCamera
        _selectedUris.postValue(uris)
    }

    fun clearSelectedUris() {
        _selectedUris.postValue(arrayListOf())
    }

    fun submitPhotos() {
        // Loading is posted before the coroutine starts, so the screen shows it at once.
        _isLoading.postValue(true)

        viewModelScope.launch {
            // An empty errorMsg means success. Any non-empty value set below turns into a single
            // error response at the end.
            var errorMsg = ""

            val selectedUris = _selectedUris.value.orEmpty()
            val membershipDetailId = _selectedMembershipDetail.value
            if (selectedUris.isEmpty() || membershipDetailId == null) {
                errorMsg = resourceProvider.getString(R.string.generic_error)
            } else {
                Timber.d("Uploading photos")

                val photoIds = mutableListOf<String>()
                // Each URI is copied into a new JPEG in the cache directory before upload. An
                // upload that fails or returns no photo id stops the submission with an error.
                for (selectedUri in selectedUris) {
                    // Each URI is copied to a fresh cache file named by getDefaultFileName,
                    // because the upload takes a File rather than a Uri.
                    val createdFile = FileUtils.getFileFromUri(
                        fileUri = selectedUri,
                        cacheDir = TalveNoApplication.instance.cacheDir,
                        fileName = FileUtils.getDefaultFileName(Constants.JPEG_SUFFIX),
                        contentResolver = TalveNoApplication.instance.contentResolver
                    )

                    val uploadResponse = photoRepository.uploadPhoto(
                        photoFile = createdFile,
                        asyncRequest = true,
                        mimeType = Constants.MIME_IMAGE_JPEG
                    )
                    val photoId = uploadResponse.data?.photoId
                    // The loop stops at the first failure. Photos uploaded before that point are
                    // not attached to any supplement.
                    if (!uploadResponse.isSuccess || photoId == null) {
                        errorMsg = uploadResponse.message.orEmpty()
                            .ifEmpty { resourceProvider.getString(R.string.generic_error) }
                        break
                    }
                    photoIds.add(photoId)
                }

                // The supplement is created only once every URI has produced a photo id, and all
                // ids are sent in one call.
                if (errorMsg.isEmpty()) {
                    val response = groupMembershipRepository.setGroupMembershipDetailSupplement(
                        photoIds = photoIds,
                        groupMembershipDetailId = membershipDetailId,
                        groupMemberDetailSupplementId = supplementId!!
                    )
                    if (response.isSuccess) {
                        // This local name shadows the supplementId property. It holds the id of
                        // the created supplement, and an empty string is sent when it is absent.
                        val supplementId = response.data?.groupMembershipDetailSupplementId
                        _uploadSuccess.postValue(ApiResponse.successResponse(data = supplementId.orEmpty()))
                    } else {
                        errorMsg = response.message.orEmpty()
                    }
                }
            }

            // The error is posted after the success branch, so a single run never posts both
            // outcomes.
            if (errorMsg.isNotEmpty()) {
                _uploadSuccess.postValue(
                    ApiResponse.errorResponse(message = errorMsg)
                )
            }
            // Loading is cleared only after the outcome is posted, so observers see the result
            // before the spinner stops.
            _isLoading.postValue(false)

        }
    }

    /**
     * Uploads the single selected file with the mime type recorded by setSelectedFile. Unlike
     * submitPhotos, an upload failure passes its message through without a generic fallback.
     */
    fun submitFile() {
        _isLoading.postValue(true)

        viewModelScope.launch {
            var errorMsg = ""

            val selectedFile = _selectedFile.value
            val membershipDetailId = _selectedMembershipDetail.value
            if (selectedFile == null || membershipDetailId == null) {
                errorMsg = resourceProvider.getString(R.string.generic_error)
            } else {
                val uploadResponse = photoRepository.uploadPhoto(
                    photoFile = selectedFile,
                    asyncRequest = true,
                    mimeType = selectedMimeType
                )

                if (uploadResponse.isSuccess) {
                    val photoId = uploadResponse.data?.photoId!!
                    // The one uploaded photo id is wrapped in a list because the supplement call
                    // takes a list of ids.
                    val response = groupMembershipRepository.setGroupMembershipDetailSupplement(
                        photoIds = listOf(photoId),
                        groupMembershipDetailId = membershipDetailId,
                        groupMemberDetailSupplementId = supplementId!!
                    )
                    if (response.isSuccess) {
                        val supplementId = response.data?.groupMembershipDetailSupplementId
                        _uploadSuccess.postValue(ApiResponse.successResponse(data = supplementId.orEmpty()))
                    } else {
                        errorMsg = response.message.orEmpty()
                    }
                } else {
                    errorMsg = uploadResponse.message.orEmpty()
                }

            }

            // Posted only when an error message was collected on one of the branches above.
            if (errorMsg.isNotEmpty()) {
                _uploadSuccess.postValue(
                    ApiResponse.errorResponse(message = errorMsg)
                )
            }
            _isLoading.postValue(false)

        }
    }

}
