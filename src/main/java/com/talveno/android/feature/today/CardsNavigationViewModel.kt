/*
 * Card fragments and TodayFragment share this ViewModel through the activity scope:
 * notifyCardCompleted posts the finished card, and TodayFragment observes cardCompleted to play a
 * sound and reload the cards.
 */
package com.talveno.android.feature.today

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.utils.SingleLiveEvent
import javax.inject.Inject

class CardsNavigationViewModel @Inject constructor() : ViewModel() {

  private val liveCardCompleted = SingleLiveEvent<TodayCardModel>()
  val cardCompleted: LiveData<TodayCardModel>
    get() = liveCardCompleted

  fun notifyCardCompleted(card: TodayCardModel) {
    liveCardCompleted.postValue(card)
  }

}
