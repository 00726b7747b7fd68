/*
 * Supplies the Today pager with one fragment per card and also serves as the dots indicator's
 * color source and the pager's page transformer. getItem chooses the card fragment by the model's
 * concrete type. getColor and getProgressPercentage read the same cardList, so the dots, the day
 * bar and the pages stay consistent. TodayFragment makes a new instance for each update and calls
 * clearAll on the previous one first.
 */
package com.talveno.android.feature.today

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager
import com.talveno.android.R
import com.talveno.android.data.models.ActivityCardModel
import com.talveno.android.data.models.AppointmentCardModel
import com.talveno.android.data.models.AsNeededCardModel
import com.talveno.android.data.models.DetailSupplementCardModel
import com.talveno.android.data.models.FunFactCardModel
import com.talveno.android.data.models.HealthActionCardModel
import com.talveno.android.data.models.LegalConsentCardModel
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.MiscCardModel
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.SurveyCardModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TodayBonusCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.data.models.TodayHeartCardModel
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.data.models.WeeklyHeartCardModel
import com.talveno.android.feature.customviews.DotsIndicator
import com.talveno.android.feature.today.tasks.SwipeCardFragment
import com.talveno.android.feature.today.tasks.activity.ActivityCardFragment
import com.talveno.android.feature.today.tasks.appointment.AppointmentCardFragment
import com.talveno.android.feature.today.tasks.asneeded.AsNeededCardFragment
import com.talveno.android.feature.today.tasks.bonus.BonusCardFragment
import com.talveno.android.feature.today.tasks.detailsupplement.DetailSupplementCardFragment
import com.talveno.android.feature.today.tasks.funfact.FunFactCardFragment
import com.talveno.android.feature.today.tasks.health.HealthActionCardFragment
import com.talveno.android.feature.today.tasks.heart.HeartCardFragment
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentCardFragment
import com.talveno.android.feature.today.tasks.measurement.MeasurementCardFragment
import com.talveno.android.feature.today.tasks.medication.MedCardFragment
import com.talveno.android.feature.today.tasks.misc.MiscCardFragment
import com.talveno.android.feature.today.tasks.physio.PhysioCardFragment
import com.talveno.android.feature.today.tasks.script.TodayScriptCardFragment
import com.talveno.android.feature.today.tasks.survey.SurveyCardFragment

class TodayViewPagerAdapter(
  val context: Context,
  var fm: FragmentManager,
  var cardList: List<TodayCardModel>
) : FragmentStatePagerAdapter(fm), DotsIndicator.DotsIndicatorAdapter, ViewPager.PageTransformer {

  override fun getItem(position: Int): Fragment {
    // The first matching type wins, and any model not listed falls back to SwipeCardFragment.
    // Daily and weekly heart cards share HeartCardFragment, told apart by the boolean.
    return when (val model = cardList[position]) {
      is MedCardModel -> MedCardFragment.newInstance(model)
      is TodayBonusCardModel -> BonusCardFragment.newInstance(model)
      is TodayHeartCardModel -> HeartCardFragment.newInstance(model, true)
      is WeeklyHeartCardModel -> HeartCardFragment.newInstance(model, false)
      is FunFactCardModel -> FunFactCardFragment.newInstance(model)
      is SurveyCardModel -> SurveyCardFragment.newInstance(model)
      is HealthActionCardModel -> HealthActionCardFragment.newInstance(model)
      is AppointmentCardModel -> AppointmentCardFragment.newInstance(model)
      is MeasurementCardModel -> MeasurementCardFragment.newInstance(model)
      is PhysioCardModel -> PhysioCardFragment.newInstance(model)
      is MiscCardModel -> MiscCardFragment.newInstance(model)
      is TodayScriptCardModel -> TodayScriptCardFragment.newInstance(model)
      is ActivityCardModel -> ActivityCardFragment.newInstance(model)
      is AsNeededCardModel -> AsNeededCardFragment.newInstance(model)
      is LegalConsentCardModel -> LegalConsentCardFragment.newInstance(model)
      is DetailSupplementCardModel -> DetailSupplementCardFragment.newInstance(model)
      else -> SwipeCardFragment.newInstance(cardList[position])
    }
  }

  /**
   * Removes every fragment the manager holds, not just this adapter's pages. commitNow applies the
   * removal before the method returns.
   */
  fun clearAll() {
    val ft: FragmentTransaction = fm.beginTransaction()
    for (f in fm.fragments) {
      ft.remove(f)
    }

    ft.commitNow()
  }

  override fun getCount(): Int = cardList.size

  /**
   * Returns the task of the first heart card, or null if the list has none.
   */
  fun getDailyTask(): TaskModel? {
    return cardList.firstOrNull { it is TodayHeartCardModel }?.taskModel
  }

  fun getBonusTask(): TaskModel? {
    return cardList.firstOrNull { it is TodayBonusCardModel }?.taskModel
  }

  /**
   * READY and MISSED give blue, COMPLETE gives gold and other statuses give gray. A position past
   * the end of the list, such as 5 in a 5-card list, gives blue instead of throwing.
   */
  override fun getColor(position: Int): Int {
    return if (position < cardList.size) {
      when (cardList[position].status) {
        TodayCardStatus.READY, TodayCardStatus.MISSED ->
          context.resources.getColor(R.color.blue)
        TodayCardStatus.COMPLETE ->
          context.resources.getColor(R.color.gold)
        else -> context.resources.getColor(R.color.gray)
      }
    } else {
      context.resources.getColor(R.color.blue)
    }
  }

  /**
   * As-needed cards are left out of both counts. With 2 of 5 complete the result is 40. An empty
   * list returns 100, because 0 equals 0, so it never divides by zero.
   */
  fun getProgressPercentage(): Float {
    val list = cardList.filter { it !is AsNeededCardModel }
    val completeCount = list.count { it.status == TodayCardStatus.COMPLETE }
    // If they've completed everything
    if (completeCount == list.size) {
      return 100f
    }
    return (completeCount.toFloat() / list.size.toFloat()) * 100f
  }

  // Shrinks pages as they move away from the centre, never below zero
  override fun transformPage(view: View, position: Float) {
    // Position 0 is the centered page and ±1 are its neighbors. A neighbor at 1 or -1 scales to
    // 0.85, and a page at -2 scales to 0.7.
    val scaleFactor = .15f

    val scale = if (position > 0) {
      1 - position * scaleFactor
    } else {
      1 + position * scaleFactor
    }.coerceAtLeast(0f)

    view.scaleX = scale
    view.scaleY = scale
  }
}
