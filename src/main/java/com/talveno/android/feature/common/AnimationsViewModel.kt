/*
 * Carries coordinated-animation events between screens that share this view model: one stream asks
 * for an animation to start, the other reports that it has ended. Setters post to private mutable
 * events, and observers see them only through the read-only LiveData properties.
 */
package com.talveno.android.feature.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.talveno.android.utils.SingleLiveEvent

import javax.inject.Inject

class AnimationsViewModel @Inject constructor() : ViewModel() {

    private val liveCoordinatedAnimation: SingleLiveEvent<CoordinatedAnimation> = SingleLiveEvent()
    val coordinatedAnimation: LiveData<CoordinatedAnimation>
        get() = liveCoordinatedAnimation

    fun setCoordinatedAnimation(coordinatedAnimation: CoordinatedAnimation) {
        // postValue works off the main thread, but two posts before delivery leave only the later
        // value.
        this.liveCoordinatedAnimation.postValue(coordinatedAnimation)
    }

    private val liveAnimationEnded: SingleLiveEvent<CoordinatedAnimation> = SingleLiveEvent()
    val animationEnded: LiveData<CoordinatedAnimation>
        get() = liveAnimationEnded

    fun setAnimationEnded(coordinatedAnimation: CoordinatedAnimation) {
        this.liveAnimationEnded.postValue(coordinatedAnimation)
    }


}
