package com.talveno.android.data.models

import com.google.gson.GsonBuilder

import java.lang.reflect.Type

import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Request bodies of service methods annotated with [NullableFields] are written with null fields
 * kept (e.g. {"linkId": null}), so the server clears them. Every other method falls through to the
 * next converter factory, which drops nulls as Gson does by default.
 */
class NullableGsonConverterFactory : Converter.Factory() {

    private val delegate = GsonConverterFactory.create(
        GsonBuilder()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create()
    )

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        if (methodAnnotations.none { it is NullableFields }) return null
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
