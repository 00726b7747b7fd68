/*
 * Shares navigation state between observers: a stream of NavigationScreen targets, the current
 * screen title and a cancel signal. Each setter writes into a private mutable holder, and each
 * getter returns that holder typed as read-only LiveData.
 */
package com.talveno.android.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talveno.android.utils.SingleLiveEvent
import javax.inject.Inject

class UserNavigationViewModel @Inject constructor() : ViewModel() {

    private val liveNavigation: SingleLiveEvent<NavigationScreen> = SingleLiveEvent()
    private val liveScreenTitle = MutableLiveData<String>()
    private val liveCancelAction = SingleLiveEvent<Unit>()

    fun getNavigationScreen() : LiveData<NavigationScreen> {
        return liveNavigation
    }

    /** Same stream as getNavigationScreen(), for callers that read it as a property. */
    val navigationScreen: LiveData<NavigationScreen>
        /**
         * JvmName is needed because the default getter name would clash on the JVM with the
         * getNavigationScreen() function.
         */
        @JvmName("navigationScreenLiveData") get() = liveNavigation

    fun setNavigationScreen(navigationScreen: NavigationScreen?) {
        // postValue may be called off the main thread, and observers receive the value later; a
        // null argument is passed on to them as is.
        liveNavigation.postValue(navigationScreen)
    }

    fun getScreenTitle() : LiveData<String> {
        return liveScreenTitle
    }

    fun setScreenTitle(newTitle: String) {
        // Assigning value, unlike postValue, must happen on the main thread.
        liveScreenTitle.value = newTitle
    }

    fun cancelActionAttempt(): LiveData<Unit> {
        return liveCancelAction
    }

    fun setCancelActionAttempt() {
        liveCancelAction.value = Unit
    }
}
