/*
 * Converts Completable, Single, Flowable and Maybe between RxJava 2 and RxJava 3 in both
 * directions through RxJavaBridge converters, so code on either version can use the other's
 * sources.
 */
package com.syvavia.core.utils

import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.rxjava3.core.Completable as CompletableV3
import io.reactivex.rxjava3.core.Flowable as FlowableV3
import io.reactivex.rxjava3.core.Maybe as MaybeV3
import io.reactivex.rxjava3.core.Single as SingleV3

fun CompletableV3.toV2(): Completable = to(RxJavaBridge.toV2Completable())
/**
 * RxJava 2 applies these converters through its `as` method, written in backticks because as is a
 * Kotlin keyword, while RxJava 3 uses to instead.
 */
fun Completable.toV3(): CompletableV3 = `as`(RxJavaBridge.toV3Completable())

fun <T : Any> SingleV3<T>.toV2(): Single<T> = to(RxJavaBridge.toV2Single())
fun <T : Any> Single<T>.toV3(): SingleV3<T> = `as`(RxJavaBridge.toV3Single())

fun <T : Any> FlowableV3<T>.toV2(): Flowable<T> = to(RxJavaBridge.toV2Flowable())
fun <T : Any> Flowable<T>.toV3(): FlowableV3<T> = `as`(RxJavaBridge.toV3Flowable())

fun <T : Any> MaybeV3<T>.toV2(): Maybe<T> = to(RxJavaBridge.toV2Maybe())
fun <T : Any> Maybe<T>.toV3(): MaybeV3<T> = `as`(RxJavaBridge.toV3Maybe())
