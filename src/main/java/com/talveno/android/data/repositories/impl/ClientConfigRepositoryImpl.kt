/*
 * Supplies the client configuration (recurrence lists, sex options, booking service codes and
 * access link types) from a local cache, going to the web service when needed. getClientConfig
 * reads the object stored under the "clientConfig" key and returns it straight away if present,
 * otherwise it waits on fetchClientConfigFromWebService. That method pulls each list out of nested
 * paths in the response's data JSON with Gson, builds a ClientConfig, stores it under the same key
 * and returns it. HTTP failures go through checkErrors and thrown exceptions through
 * handleRequestException.
 */
package com.talveno.android.data.repositories.impl

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.AccessLinkType
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.RecurrenceModel
import com.talveno.android.data.models.SexModel
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.ClientConfigRepository
import com.talveno.android.data.services.ClientConfigService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The cache read and any background refresh run on the dispatcher, which defaults to
 * Dispatchers.IO.
 */
@Singleton
class ClientConfigRepositoryImpl @Inject constructor(
    private val clientConfigService: ClientConfigService,
    private val localDataManger: LocalDataManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), ClientConfigRepository {

    /**
     * shouldRefresh only matters on a cache hit; a cache miss always fetches and waits.
     */
    override suspend fun getClientConfig(shouldRefresh: Boolean): ApiResponse<ClientConfig> {
        return withContext(dispatcher) {
            val clientConfig =
                localDataManger.getObject("clientConfig", ClientConfig::class.java)
            return@withContext if (clientConfig != null) {
                Timber.d("USING LOCAL CLIENT CONFIG")
                if (shouldRefresh) {
                    // fetch new client config but don't hold the ui thread for the response
                    CoroutineScope(dispatcher).launch {
                        fetchClientConfigFromWebService()
                    }
                }
                ApiResponse.successResponse(clientConfig)
            } else {
                Timber.d("FETCHING CLIENT CONFIG FROM WEB SERVICE")
                fetchClientConfigFromWebService()
            }
        }
    }

    /**
     * Has no withContext of its own, so a direct call runs on the caller's dispatcher.
     */
    suspend fun fetchClientConfigFromWebService(): ApiResponse<ClientConfig> {
        try {
            val res = clientConfigService.getClientConfig()
            try {
                return if (res.isSuccessful) {
                    // Reads data.recurrence.list. If any key on the path is missing, Gson returns
                    // null, the assignment to a non-null list throws, and the catch below returns
                    // an error.
                    val recurrences: List<RecurrenceModel> = Gson().fromJson<List<RecurrenceModel>>(
                        res.body()!!.data?.asJsonObject?.get("recurrence")?.asJsonObject?.get("list"),
                        object : TypeToken<List<RecurrenceModel>>() {}.type
                    )

                    // Reads data.recurrence.booking.list, stored as appointmentRecurrence.
                    val preferredRecurrences: List<RecurrenceModel> =
                        Gson().fromJson<List<RecurrenceModel>>(
                            res.body()!!.data?.asJsonObject?.get("recurrence")?.asJsonObject?.get("booking")?.asJsonObject?.get(
                                "list"
                            ),
                            object : TypeToken<List<RecurrenceModel>>() {}.type
                        )

                    // Reads data.recurrence.physio.list, stored as physioRecurrence.
                    val physioPreferredRecurrences: List<RecurrenceModel> =
                        Gson().fromJson<List<RecurrenceModel>>(
                            res.body()!!.data?.asJsonObject?.get("recurrence")?.asJsonObject?.get("physio")?.asJsonObject?.get(
                                "list"
                            ),
                            object : TypeToken<List<RecurrenceModel>>() {}.type
                        )

                    // Reads data.sex.list.
                    val sexList: List<SexModel> = Gson().fromJson<List<SexModel>>(
                        res.body()!!.data?.asJsonObject?.asJsonObject?.get("sex")?.asJsonObject?.get("list"),
                        object : TypeToken<List<SexModel>>() {}.type
                    )

                    // Reads data.actions.codes.booking.list, stored as bookingCodes.
                    val serviceTypeCodes: List<MedicalServiceType> = Gson().fromJson<List<MedicalServiceType>>(
                        res.body()!!.data?.asJsonObject?.asJsonObject?.get("actions")?.asJsonObject?.get("codes")?.asJsonObject?.get(
                            "booking"
                        )?.asJsonObject?.get("list"),
                        object : TypeToken<List<MedicalServiceType>>() {}.type
                    )

                    // Only this list has its own try, so a missing or malformed accessLinkTypes
                    // block gives an empty list instead of failing the whole config.
                    val linkAccessList: List<AccessLinkType> = try {
                        Gson().fromJson<List<AccessLinkType>>(
                            res.body()!!.data?.asJsonObject?.asJsonObject?.get("accessLinkTypes")?.asJsonObject?.get(
                                "list"
                            ),
                            object : TypeToken<List<AccessLinkType>>() {}.type
                        )
                    } catch (exception: Exception) {
                        emptyList()
                    }


                    val clientConfig =
                        ClientConfig(
                            recurrence = recurrences,
                            appointmentRecurrence = preferredRecurrences,
                            physioRecurrence = physioPreferredRecurrences,
                            sex = sexList,
                            bookingCodes = serviceTypeCodes,
                            accessLinkTypes = linkAccessList
                        )

                    val responseEntity = ApiResponse.successResponse(clientConfig)

                    // Saving happens after the response is built, so if the save throws, the
                    // caller gets the error from the catch below instead of the parsed config.
                    localDataManger.saveObject("clientConfig", clientConfig)

                    responseEntity
                } else {
                    // Handles non-success HTTP status codes; "GetAppConfigRequest" is the tag
                    // passed with the failed response.
                    checkErrors(res, "GetAppConfigRequest")
                }
            } catch (e: Exception) {
                // Catches failures in parsing, building or saving the config.
                return handleRequestException(e, "Request: Fetch Client config")
            }

        } catch (e: Exception) {
            // Catches failures thrown by the service call itself.
            return handleRequestException(e, "Request: Fetch Client config")
        }
    }
}
