/*
 * Wraps Retrofit's RxJava3 call adapter so that failed calls reach subscribers as AmityException
 * instead of raw exceptions. Retrofit calls get on this factory, which delegates to the stock
 * RxJava3 factory and wraps any adapter it returns. The wrapper's adapt then attaches
 * onErrorResumeNext to Single, Observable or Completable results. Error mapping reads code and
 * message from the JSON body of an HTTP error, and uses fixed messages for unreadable bodies, IO
 * failures and anything else.
 */
package com.elvivik.socialcloud.sdk.infra.retrofit.conveter

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.lang.reflect.Type
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * A Factory for a Retrofit CallAdapter that converts the normal errors instead to an AmityException
 */

class Rx3ErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * Stock RxJava3 factory that does the real adaptation; this class only decorates what it
     * produces.
     */
    private val original: CallAdapter.Factory = RxJava3CallAdapterFactory.create()


    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {

        // Null means the return type is not one the RxJava3 factory handles, so Retrofit moves on
        // to its other registered factories.
        val wrapped = original.get(returnType, annotations, retrofit)
        if (wrapped != null) {
            return RxCallAdapterWrapper(wrapped)
        }

        return null
    }

    private class RxCallAdapterWrapper<R>(private val wrapped: CallAdapter<R, *>) :
        CallAdapter<R, Any> {

        /**
         * Passes the response type through unchanged, so body conversion works as it does with the
         * stock adapter.
         */
        override fun responseType(): Type {
            return wrapped.responseType()
        }

        override fun adapt(call: Call<R>): Any {
            val rxCall = wrapped.adapt(call)

            // Only these three stream types get error mapping; any other type the stock adapter
            // yields, such as Flowable or Maybe, goes to the else branch with its errors
            // unchanged.
            return when (rxCall) {
                is Single<*> -> (rxCall as Single<Any>).onErrorResumeNext { throwable: Throwable? ->
                    Single.error(
                        asAmityException(
                            throwable!!
                        )
                    )
                }

                is io.reactivex.rxjava3.core.Observable<*> -> (rxCall as Observable<Any>).onErrorResumeNext { throwable: Throwable? ->
                    Observable.error(
                        asAmityException(
                            throwable!!
                        )
                    )
                }

                is Completable -> rxCall.onErrorResumeNext { throwable: Throwable? ->
                    Completable.error(
                        asAmityException(
                            throwable!!
                        )
                    )
                }

                else -> {
                    rxCall
                }
            }
        }

        companion object {
            private fun asAmityException(throwable: Throwable): AmityException {
                var amityException = AmityException.create(
                    "unknown error",
                    null,
                    AmityError.UNKNOWN
                )
                // An HTTP error body such as {"code": 42, "message": "bad"} becomes
                // AmityException("bad", AmityError.from(42)).
                if (throwable is HttpException) {
                    val response = throwable.response()
                    // string() consumes the OkHttp body, so it can be read only once; a missing
                    // body keeps the generic unknown error.
                    val errorBody = response?.errorBody()?.string()
                    if (errorBody != null) {
                        try {
                            val jsonObject = JSONObject(errorBody)
                            val errorCode = jsonObject.getInt("code")
                            val errorMessage = jsonObject.getString("message")
                            return AmityException.create(
                                errorMessage,
                                null,
                                AmityError.from(errorCode)
                            )
                        } catch (e: Exception) {
                            // getInt and getString throw when the body is not JSON or lacks an int
                            // code or string message, which lands here.
                            amityException = AmityException.create(
                                "corrupted error format",
                                null,
                                AmityError.UNKNOWN
                            )
                        }
                    }
                } else if (throwable is IOException) {
                    // Transport failures such as timeouts or dropped connections arrive as
                    // IOException and map to CONNECTION_ERROR.
                    amityException = AmityException.create(
                        "network error",
                        null,
                        AmityError.CONNECTION_ERROR
                    )
                }
                return amityException
            }
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get an instance, for example to
         * pass to addCallAdapterFactory.
         */
        fun create(): CallAdapter.Factory {
            return Rx3ErrorHandlingCallAdapterFactory()
        }
    }
}
