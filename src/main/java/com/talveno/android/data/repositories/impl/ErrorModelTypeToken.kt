/*
 * Gives Gson the full generic type ApiResponse<ErrorModel> at runtime, which type erasure would
 * otherwise hide.
 */
package com.talveno.android.data.repositories.impl

import com.google.gson.reflect.TypeToken
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ErrorModel

internal class ErrorModelTypeToken : TypeToken<ApiResponse<ErrorModel>>()
