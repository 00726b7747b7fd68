/*
 * Builds one Retrofit client lazily and caches one service per interface class. A lookup first
 * reads the cache without a lock. On a miss it locks, builds the client if init() has not, and
 * creates the service once. init() clears the cache and replaces the client, but services handed
 * out earlier keep the old client.
 */
package com.syvavia.ekosdk.internal.api

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.infra.retrofit.conveter.Rx3ErrorHandlingCallAdapterFactory
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Hands out the Retrofit services. init() rebuilds the client against the endpoint stored at that
 * moment; a service asked for before init() builds the client then.
 */
object EkoApi {

    @Volatile
    private var retrofit: Retrofit? = null

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Synchronized
    fun init() {
        services.clear()
        retrofit = build()
    }

    inline fun <reified T : Any> get(): T = get(T::class)

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(api: KClass<T>): T {
        // A cache hit skips the lock. On a miss, getOrPut under the lock stops two racing callers
        // from creating two services.
        services[api.java]?.let { return it as T }
        return synchronized(this) {
            val client = retrofit ?: build().also { retrofit = it }
            services.getOrPut(api.java) { client.create(api.java) } as T
        }
    }

    private fun build(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(EkoEndpoint.getHttpUrl())
            .client(AmityOkHttp.newBuilder().build())
            .addConverterFactory(GsonConverterFactory.create(EkoGson.get()))
            .addCallAdapterFactory(Rx3ErrorHandlingCallAdapterFactory.create())
            .build()
    }
}
