/*
 * Fetches a group's support option and submits a group support request through the web service,
 * running each call on an injectable dispatcher. The public methods only switch context and hand
 * off to private helpers. Fetching relies entirely on the base class's default request handling.
 * Submission first maps 5xx status codes and offline failures to localized error messages, then
 * falls back to the base-class processing.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupSupportOption
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.GroupSupportRepository
import com.talveno.android.data.services.GroupSupportService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupSupportRepositoryImpl @Inject constructor(
    private val groupSupportService: GroupSupportService,
    private val resourceProvider: SystemResourceProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), GroupSupportRepository {

    override suspend fun getGroupSupportOption(
        groupId: String,
        slug: String
    ): ApiResponse<GroupSupportOption> {
        return withContext(dispatcher) {
            fetchGroupSupportOptionFromWebService(groupId = groupId, slug = slug)
        }
    }

    override suspend fun submitGroupSupportRequest(
        groupId: String,
        groupSupportOptionId: String,
        values: Map<String, String>
    ): ApiResponse<Unit> {
        return withContext(dispatcher) {
            submitGroupSupportRequestToWebService(
                groupId = groupId,
                groupSupportOptionId = groupSupportOptionId,
                values = values
            )
        }
    }

    private suspend fun fetchGroupSupportOptionFromWebService(
        groupId: String,
        slug: String
    ): ApiResponse<GroupSupportOption> {
        // Response mapping and error handling come from executeDefaultRequest in BaseRepository,
        // with this label passed alongside the service call.
        return executeDefaultRequest("GetGroupSupportOption", {
            groupSupportService.getGroupSupportOption(
                groupId = groupId,
                slug = slug
            )
        })
    }

    private suspend fun submitGroupSupportRequestToWebService(
        groupId: String,
        groupSupportOptionId: String,
        values: Map<String, String>
    ): ApiResponse<Unit> {
        return try {
            val response = groupSupportService.submitGroupSupportRequest(
                groupId = groupId,
                supportOptionId = groupSupportOptionId,
                request = ApiRequest(
                    data = values
                )
            )

            when {
                // Any status from 500 to 599 inclusive, e.g. 503, returns a fixed localized
                // server-error message without reading the body. Other codes, including 4xx, go to
                // processDefaultResponse.
                response.code() in 500..599 -> {
                    val errorMessage = resourceProvider.getString(R.string.request_call_back_5xx_error)
                    ApiResponse.errorResponse(errorMessage)
                }

                else -> processDefaultResponse(response, "SubmitGroupSupportRequest")
            }
        } catch (exception: Exception) {
            // The exception reaches handleRequestException only while a connection exists.
            // Offline, every exception type is reported as the same no-internet error.
            if (resourceProvider.hasInternetConnection()) {
                handleRequestException(exception, "SubmitGroupSupportRequest")
            } else {
                val errorMessage = resourceProvider.getString(R.string.request_call_back_no_internet)
                ApiResponse.errorResponse(errorMessage)
            }
        }
    }

}
