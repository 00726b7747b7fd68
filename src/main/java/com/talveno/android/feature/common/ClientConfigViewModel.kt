/*
 * Exposes the client configuration as LiveData that asks the repository once, when it is first
 * observed.
 */
package com.talveno.android.feature.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.repositories.ClientConfigRepository

import javax.inject.Inject

class ClientConfigViewModel @Inject constructor(
    private val clientConfigRepository: ClientConfigRepository
) :
    ViewModel() {

    /**
     * JvmName keeps this property's generated getter from clashing with getClientConfig() declared
     * below.
     */
    @get:JvmName("clientConfigLiveData")
    val clientConfig: LiveData<ApiResponse<ClientConfig>>

    /** Same stream as [clientConfig], for callers that use the getter form. */
    fun getClientConfig(): LiveData<ApiResponse<ClientConfig>> = clientConfig

    init {
        // The builder runs only while observed and, once finished, keeps its result for later
        // observers instead of fetching again.
        clientConfig = liveData {
            emit(clientConfigRepository.getClientConfig())
        }
    }
}
