/*
 * Sends addresses to a backend service, reads them back, and tags the user in analytics from the
 * device's public IP address. Each public call first switches to the injected dispatcher,
 * Dispatchers.IO by default. The address calls go through private helpers that call AddressService
 * and hand the outcome to BaseRepository's shared response handling. The IP lookup returns nothing
 * and only logs failures.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.BuildConfig
import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.repositories.AddressRepository
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.services.AddressService
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.isPossibleBot
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.URL
import java.util.Scanner

@Singleton
class AddressRepositoryImpl @Inject constructor(
    private val addressService: AddressService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), AddressRepository {

    override suspend fun submitAddress(address: AddressModel): ApiResponse<AddressModel> {
        return withContext(dispatcher) {
            submitAddressToServer(address)
        }
    }

    override suspend fun getAddresses(): ApiResponse<List<AddressModel>> {
        return withContext(dispatcher) {
            getAddressesFromServer()
        }
    }

    // Looks up the device's public IP and flags the user as a possible bot in analytics
    override suspend fun getPublicIPAddress() {
        withContext(dispatcher) {
            try {
                val url = URL(BuildConfig.PUBLIC_IP_LOOKUP_URL)
                // The \\A delimiter matches only the start of input, so next() returns the whole
                // body as one token; use closes the scanner and stream, and an empty body makes
                // next() throw, which the catch handles.
                val publicIP = Scanner(url.openStream(), "UTF-8").use { it.useDelimiter("\\A").next() }
                if(isPossibleBot(publicIP)) {
                    AnalyticsHelper.setUserProperty(AnalyticsProperty.POSSIBLE_BOT, "true")
                } else {
                    AnalyticsHelper.setUserProperty(AnalyticsProperty.POSSIBLE_BOT, "false")
                }

            } catch (e: Exception) {
                // Any failure, from building the URL to reading it, is only logged, so the
                // POSSIBLE_BOT property keeps its previous value.
                Timber.e(e, "Error getting ip")
            }
        }
    }

    private suspend fun submitAddressToServer(address: AddressModel): ApiResponse<AddressModel> {
        return try {
            val request = ApiRequest(address)

            // A non-null addressId sends the request to the update endpoint for that id; a null
            // one creates a new address.
            val response = if (address.addressId != null) {
                addressService.updateAddress(address.addressId!!, request)
            } else {
                addressService.submitAddress(request)
            }

            processDefaultResponse(response, "SubmitAddressRequest")
        } catch (e: Exception) {
            // Exceptions from either endpoint go to handleRequestException, and its result is
            // returned instead of a response.
            handleRequestException(e, "Request: Submit/Update address")
        }
    }

    private suspend fun getAddressesFromServer(): ApiResponse<List<AddressModel>> {
        return executeDefaultRequest("GetAddressRequest", {
            addressService.getAddresses()
        })
    }
}
