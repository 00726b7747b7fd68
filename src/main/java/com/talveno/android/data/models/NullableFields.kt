/*
 * Runtime-retained marker annotation for functions and property getters or setters.
 */
package com.talveno.android.data.models

import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_SETTER ,AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class NullableFields
