/*
 * Supplies a fixed list of four journey entries after a simulated delay, for the tracker fragment
 * to render.
 */
package com.talveno.android.feature.health.hub.journeytracker

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.JourneyEntry
import javax.inject.Inject
import kotlinx.coroutines.delay

class JourneyTrackerViewModel @Inject constructor() : ViewModel() {

    /**
     * Mocked out LiveData for JourneyTracker data
     */
    fun getJourneyEntries(): LiveData<List<JourneyEntry>> = liveData {
        delay(1500)
        // The four booleans are passed by position, so their order must match the JourneyEntry
        // constructor's parameter order.
        emit(listOf(
            JourneyEntry("id1", "Claim duly made", "Lorem ipsum dolor sit amet, consectetur adipiscing elit", genericLongDescription, true, false, false, true),
            JourneyEntry("id2", "Liability accepted", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod", genericLongDescription, true, false, false, true),
            JourneyEntry("id3", "Recovery", "ipsum dolor sit amet, consectetur adipiscing elit", genericLongDescription, true, true, false, false),
            JourneyEntry("id4", "Claim resolved", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor", genericLongDescription, false, false, true, false))
    )}

    /**
     * Declared after the function but read only when the block runs, by which time construction
     * has initialized it.
     */
    private val genericLongDescription = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nam elementum dui eget nulla suscipit vehicula. Praesent pharetra mollis nulla. Aenean egestas hendrerit massa et rutrum. Aliquam consectetur, enim sed congue mollis, lacus enim lacinia turpis, non porta enim justo ornare nunc. Quisque nulla nunc, commodo et nisi at, semper porttitor sem. Nullam faucibus ex a diam dignissim, a eleifend ipsum tincidunt. Nulla eleifend, odio at consectetur molestie, nunc augue consequat ex, eget ultrices dui tellus sit amet lorem. Duis mollis commodo erat, nec auctor orci sodales sit amet. Quisque condimentum nec urna euismod placerat."
}
