/*
 * Builds the ordered list of cards for a date from task and schedule data, exposes it as LiveData,
 * and answers index and status questions about the list it last built. getCards and updateCards
 * each start a liveData block that fetches tasks and passes them to mapResultsToCards on the
 * default dispatcher. Each also stores the returned LiveData in liveCardsModel. The query methods
 * read only that holder's current value, so they see no data until one of those loads has been
 * observed and has emitted.
 */
package com.talveno.android.feature.today

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ActivityCardModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.AppointmentCardModel
import com.talveno.android.data.models.AsNeededCardModel
import com.talveno.android.data.models.DetailSupplementCardModel
import com.talveno.android.data.models.FunFactCardModel
import com.talveno.android.data.models.HealthActionCardModel
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.LegalConsentCardModel
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.MedCardModel
import com.talveno.android.data.models.MiscCardModel
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.SurveyCardModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TimeWindow
import com.talveno.android.data.models.TodayBonusCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.data.models.TodayHeartCardModel
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.data.models.WeeklyHeartCardModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.RemoteConfigHelper
import com.talveno.android.utils.TutorialVersion
import com.talveno.android.utils.onlyDate

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

import timber.log.Timber

class CardViewModel @Inject constructor(
  private val taskRepository: TaskRepository,
  private val scheduleRepository: ScheduleRepository,
  private val userRepository: UserRepository,
  private val localDataManager: LocalDataManager,
  private val resourceProvider: SystemResourceProvider
) : ViewModel() {

  /**
   * Last LiveData handed out by getCards or updateCards; each call replaces it, so queries follow
   * the newest load even while an older one is still observed.
   */
  private var liveCardsModel: LiveData<ApiResponse<List<TodayCardModel>>>? = null

  fun getCards(
    forDate: String = onlyDate(Date()),
    forceUpdate: Boolean = false
  ): LiveData<ApiResponse<List<TodayCardModel>>> {
    val model = liveData {
      // forceUpdate chooses getTasks over getTasksForDate for the same date. The schedule argument
      // is null, so this path never adds an as-needed card.
      val response = if (!forceUpdate) {
        taskRepository.getTasksForDate(forDate)
      } else {
        taskRepository.getTasks(forDate)
      }
      emit(mapResultsToCards(response, null))
    }

    liveCardsModel = model
    return model
  }

  private var loads = 0  // the card loads started

  fun updateCards(forDate: String = onlyDate(Date())): LiveData<ApiResponse<List<TodayCardModel>>> {
    // Each call takes the next number. After its fetches the block compares that number with
    // loads, so a call made in the meantime causes this one's result to be dropped.
    val load = ++loads
    val model = liveData {
      // This typed fetch acts only as a success gate: its data is not mapped, and on failure its
      // message and status are emitted with null data.
      val tasksTypes =
        taskRepository.getTasks(forDate, types = listOf(TaskType.BONUS, TaskType.DAILY))
      if (!tasksTypes.isSuccess) {
        emit(ApiResponse<List<TodayCardModel>>(null, tasksTypes.message, tasksTypes.responseStatus))
        return@liveData
      }
      val tasksResponse = taskRepository.getTasksForDate(forDate)
      // The schedule feeds only the as-needed check in mapResultsToCards.
      val scheduleResponse = scheduleRepository.getUserSchedule(true)
      // a load started since read newer tasks (those of the days ahead, just fetched): only its cards show
      if (load == loads) emit(mapResultsToCards(tasksResponse, scheduleResponse))
    }

    liveCardsModel = model
    return model
  }

  /**
   * Picks the first MISSED card, else the first READY, else the first NOT_READY, else the last
   * card, and gives -1 only when nothing has loaded or the list is empty. The as-needed card sorts
   * last, so a NOT_READY match on the last index while one exists steps back one. Example:
   * COMPLETE, COMPLETE, then the as-needed card as NOT_READY gives 2, then 1. With that card
   * alone, 0 becomes -1 and the fallback below restores 0.
   */
  fun getNextCardIndex(): Int {
    val cards = liveCardsModel?.value?.data
    if (cards == null || cards.isEmpty()) return -1

    var nextCardIndex = cards.indexOfFirst { it.status == TodayCardStatus.MISSED }
    if (nextCardIndex == -1) nextCardIndex = cards.indexOfFirst { it.status == TodayCardStatus.READY }
    if (nextCardIndex == -1) {
      nextCardIndex = cards.indexOfFirst { it.status == TodayCardStatus.NOT_READY }
      if (hasAsNeededTask() && nextCardIndex == cards.size - 1){
        nextCardIndex--
        Timber.w("Matching last card asneeded")
      }
    }
    if (nextCardIndex == -1) nextCardIndex = cards.size - 1

    return nextCardIndex
  }

  /**
   * Matches task ids exactly; the as-needed card's task has an empty id, so an empty taskId finds
   * that card.
   */
  fun getTaskCardIndex(taskId: String): Int {
    val cards = liveCardsModel?.value?.data ?: return -1

    return cards.indexOfFirst { (it.taskModel.taskId == taskId) }
  }

  fun hasAsNeededTask() = liveCardsModel?.value?.data?.any { it is AsNeededCardModel } ?: false

  /**
   * Returns the list size (3 for three cards), or -1 when nothing has loaded.
   */
  fun getLastCardIndex() = liveCardsModel?.value?.data?.size ?: -1

  fun hasTutorialCards() = liveCardsModel?.value?.data?.any { it.isTutorialStep } ?: false

  /**
   * all() is true on an empty list, so a loaded list with no tutorial cards counts as completed;
   * with no data loaded the result is false.
   */
  fun allTutorialCardsCompleted(): Boolean {
    val cards = liveCardsModel?.value?.data ?: return false
    return cards.filter { it.isTutorialStep }.all { it.status == TodayCardStatus.COMPLETE }
  }

  fun isBonusComplete() =
    liveCardsModel?.value?.data?.any { it is TodayBonusCardModel && it.status == TodayCardStatus.COMPLETE }
      ?: false

  /**
   * Turns tasks into typed cards, adds at most one as-needed card from the schedule, then filters
   * by tutorial state and sorts. A failed task response comes back with its message and status and
   * no data. A null or failed schedule only means no as-needed card is added.
   */
  private suspend fun mapResultsToCards(
    tasks: ApiResponse<List<TaskModel>>,
    userSchedule: ApiResponse<out List<ScheduleModel>?>?
  ) = withContext(Dispatchers.Default) {
    val todayCards = mutableListOf<TodayCardModel>()
    // Per-type time windows stored locally; when this is null, every task's window becomes 0.
    val groupConfiguration: TimeWindow? =
      localDataManager.getObject("keyGroupConfiguration", TimeWindow::class.java)
    Timber.d("Group configuration in  cardviewmodel: $groupConfiguration")
    if (tasks.responseStatus != ResponseStatus.SUCCESS)
      return@withContext ApiResponse<List<TodayCardModel>>(null, tasks.message, tasks.responseStatus)
    if (tasks.responseStatus == ResponseStatus.SUCCESS) {

      for (task in tasks.data!!.filter { it.type != null }) {
        // Writes the window onto the task object itself, keyed by the type's string form; a map
        // lacking the key for a type gives 0.
        task.timeWindow = groupConfiguration?.timeWindow?.get(task.type.toString()) ?: 0
        // The type decides the card class, and any type not listed falls to the empty else and
        // yields no card.
        when (task.type) {
          TaskType.BONUS -> {
            todayCards.add(TodayBonusCardModel(task))
          }
          TaskType.MEDICATION -> {
            todayCards.add(MedCardModel(task))
          }
          TaskType.FUN_FACT -> {
            todayCards.add(FunFactCardModel(task))
          }
          TaskType.MISC -> {
            // Only the first action decides: a survey there makes a survey card, while no actions
            // or no survey makes a misc card.
            val isSurvey = task.actions.firstOrNull()?.survey != null
            if (isSurvey) todayCards.add(SurveyCardModel(task)) else todayCards.add(
              MiscCardModel(
                task
              )
            )
          }
          TaskType.HEALTH -> {
            todayCards.add(HealthActionCardModel(task))
          }
          // BOOKING and APPOINTMENT both build an appointment card.
          TaskType.BOOKING -> {
            todayCards.add(AppointmentCardModel(task))
          }
          TaskType.APPOINTMENT -> {
            todayCards.add(AppointmentCardModel(task))
          }
          TaskType.MEASUREMENT -> {
            todayCards.add(MeasurementCardModel(task))
          }
          TaskType.PHYSIO -> {
            todayCards.add(PhysioCardModel(task))
          }
          TaskType.SCRIPT -> {
            todayCards.add(TodayScriptCardModel(task))
          }
          TaskType.ACTIVITY -> {
            todayCards.add(ActivityCardModel(task))
          }
          TaskType.LEGAL_CONSENT -> {
            todayCards.add(LegalConsentCardModel(task))
          }
          TaskType.DETAIL_SUPPLEMENT -> {
            todayCards.add(DetailSupplementCardModel(task))
          }
          else -> {
          }
        }
      }
    }
    if (userSchedule != null) {
      if (userSchedule.isSuccess) {
        // Any single AS_NEEDED entry is enough, and however many there are, one card is added.
        val hasAsNeeded =
          userSchedule.data?.any { it.intervalUnit == IntervalUnit.AS_NEEDED } ?: false
        if (hasAsNeeded) {
          Timber.w("There  is one task with as needed!")
          //We will insert to last card
          if (!localDataManager.containsObject("scheduleAddedAsNeeded"))
            localDataManager.saveObject("scheduleAddedAsNeeded", LocalDate.now().toString())
          // Synthetic task with an empty id, UNAVAILABLE status and MEDICATION type, stamped with
          // the current time and date.
          val asNeeded = TaskModel(
            "",
            "",
            TaskStatus.UNAVAILABLE,
            TaskType.MEDICATION,
            LocalTime.now().toString(),
            LocalDate.now().toString(),
            null,
            "",
            "",
            null,
            emptyList(),
            taskOperations = emptyList()
          )
          todayCards.add(AsNeededCardModel(asNeeded))
        }
      }
    }
    try {
      // Sorting by task id first gives a fixed tiebreak: sortWith below is stable, so cards the
      // comparator ranks equal keep this id order.
      todayCards.sortBy { it.taskModel.taskId }
    } catch (ex: Exception) {

    }
    val user = userRepository.getUserWithBehaviours(false).value.data
    // A null user counts as not having completed the tutorial.
    val tutorialCompleted = user != null && user.hasCompletedTutorial

    var cards = todayCards

    // There are three outcomes. A completed tutorial under LINEAR drops tutorial cards. An
    // incomplete tutorial shows only tutorial cards if any exist, else all cards. A completed
    // tutorial under another variation keeps every card.
    if (tutorialCompleted && RemoteConfigHelper.getTutorialVariation() == TutorialVersion.LINEAR) {
      //Tutorial already completed: drop the tutorial cards
      cards = ArrayList(todayCards.filter { !it.isTutorialStep })
    } else if (!tutorialCompleted) {
      if (todayCards.any { it.isTutorialStep })
        cards = ArrayList(todayCards.filter { it.isTutorialStep })
    }

    // The rank from first to last is: tutorial cards with an order, then other cards by time, then
    // FunFact, Survey, Activity, Bonus, TodayHeart, WeeklyHeart and the as-needed card. A type
    // tested earlier in this chain sorts after every type tested later.
    cards.sortWith(object : Comparator<TodayCardModel> {
      override fun compare(card1: TodayCardModel, card2: TodayCardModel): Int {
        if (card1 is AsNeededCardModel) return if (card2 is AsNeededCardModel) 0 else 1

        if (card2 is AsNeededCardModel) return -1

        // Two ordered tutorial cards compare by order, so 2 and 5 give -3 and order 2 comes first.
        // A tutorial card with a null order falls through to the type rules.
        if (card1.taskModel.order != null && card2.taskModel.order != null && card1.isTutorialStep && card2.isTutorialStep) return card1.taskModel.order!! - card2.taskModel.order!!

        if (card1.taskModel.order != null && card1.isTutorialStep) return -1

        if (card2.taskModel.order != null && card2.isTutorialStep) return 1

        if (card1 is WeeklyHeartCardModel) return if (card2 is WeeklyHeartCardModel) 0 else 1

        if (card2 is WeeklyHeartCardModel) return -1

        if (card1 is TodayHeartCardModel) return if (card2 is TodayHeartCardModel) 0 else 1

        if (card2 is TodayHeartCardModel) return -1

        if (card1 is TodayBonusCardModel) return if (card2 is TodayBonusCardModel) 0 else 1

        if (card2 is TodayBonusCardModel) return -1

        if (card1 is ActivityCardModel) return if (card2 is ActivityCardModel) 0 else 1

        if (card2 is ActivityCardModel) return -1

        if (card1 is SurveyCardModel) return if (card2 is SurveyCardModel) 0 else 1

        if (card2 is SurveyCardModel) return -1

        if (card1 is FunFactCardModel) return if (card2 is FunFactCardModel) 0 else 1

        if (card2 is FunFactCardModel) return -1

        // Times compare as strings, with a null time as empty, so untimed cards lead. This orders
        // correctly only while times share one format, as "08:30" before "14:00" does.
        return (card1.taskModel.time ?: "").compareTo(card2.taskModel.time ?: "")
      }

    })

    // Success carries the filtered, sorted list, which may be empty.
    return@withContext ApiResponse.successResponse<List<TodayCardModel>>(cards)
  }

}
