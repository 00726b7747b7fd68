/*
 * Shows a month calendar that runs from the month the user was created to the current month,
 * marking each past day with a heart and streak lines according to its task status. The fields are
 * filled in a fixed order: onAttach injects the factory, onCreate builds the two view models from
 * it, and onCreateView waits for the user LiveData before setupCalendar finds the views, sets the
 * range and installs the scroll and button listeners. Each month scroll asks historyViewModel for
 * the statuses of the visible days, and onHistoryUpdated then calls notifyCalendarChanged. That
 * makes the day binder read the statuses back through getDayStatus. Tapping a day opens
 * DayHistoryDetailActivity with that date and the allowed date bounds.
 */
package com.talveno.android.feature.health.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import com.kizitonwose.calendarview.utils.yearMonth
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import java.util.Date
import javax.inject.Inject
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber

class HistoryFragment: BaseFragment(){

    /**
     * Set by the inject call in onAttach, so it is ready when onCreate reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Both views stay null until setupCalendar runs after the user LiveData emits. Until then
     * every ?. call on them does nothing.
     */
    private var calendarView: CalendarView? = null
    private var horizontalProgressBar: MaterialProgressBar? = null

    /**
     * The user's creation day in the device time zone. It is the first month of the calendar and
     * the lower bound passed to the detail screen.
     */
    private var userCreationLD: LocalDate? = null
    /**
     * Captured once, on the first scroll-listener call, as the last visible grid day, and never
     * cleared afterwards. It can fall in the following month when the grid shows trailing days.
     */
    private var maxDateAvailable: LocalDate? = null

    lateinit var userViewModel: UserViewModel
    lateinit var historyViewModel: HistoryViewModel

    companion object{
        /**
         * Creates a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so both view models live as long as the fragment and survive
        // view recreation.
        historyViewModel = ViewModelProviders.of(this, viewModelFactory).get(HistoryViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        val rootView = inflater.inflate(R.layout.fragment_history, container, false)

        // Each emission reruns setupCalendar, which sets the range up again and replaces the
        // listeners. If getUserWithBehavior returns null, the calendar is never set up.
        userViewModel.getUserWithBehavior()?.observe(viewLifecycleOwner){
            setupCalendar(rootView)
        }

        return rootView
    }

    private fun setupCalendar(rootView: View){
        calendarView = rootView.findViewById(R.id.calendarView)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)

        configureBinders()


        // Reads the same LiveData's current value. A missing user or createdAt falls back to now,
        // which collapses the range to the current month only.
        val userData = userViewModel.getUserWithBehavior()?.value?.data
        val userCreationDate = userData?.createdAt ?: Date()
        val userCreationTs = DateTimeUtils.toInstant(userCreationDate)
        // Converts the java.util.Date through an Instant into a LocalDate in the system zone, so
        // the start month depends on the device's zone.
        userCreationLD = LocalDateTime.ofInstant(userCreationTs, ZoneId.systemDefault()).toLocalDate()


        // The range includes both the creation month and the current month, and weeks start on
        // Sunday.
        val currentMonth = YearMonth.from(userCreationLD!!)
        val endMonth = YearMonth.now()
        val daysOfWeek = DayOfWeek.SUNDAY
        calendarView?.setup(currentMonth, endMonth, daysOfWeek)
        calendarView?.scrollToMonth(endMonth)

        // The title is the full month name followed by the year, since the pattern alone has no
        // year.
        val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")

        calendarView?.setMonthScrollListener {
            val monthTitle = "${monthTitleFormatter.format(it.yearMonth)} ${it.yearMonth.year}"
            rootView.findViewById<TextView>(R.id.monthYearTv).text = monthTitle


            // Load the task history for the visible days
            val startDate = calendarView?.findFirstVisibleDay()?.date?.minusDays(1)?.toString()
            // A var so it can fall back to today's ISO date when no last visible day is found.
            var endDate = calendarView?.findLastVisibleDay()?.date?.toString()
            Timber.d("Days range: $startDate to $endDate")

            if(maxDateAvailable == null){
                maxDateAvailable = calendarView?.findLastVisibleDay()?.date
                Timber.d("MIN DATE: ${userCreationLD.toString()}")
                Timber.d("MAX DATE: ${maxDateAvailable.toString()}")
            }

            // A request is made only when a first visible day exists. The progress bar shown here
            // is hidden again in onHistoryUpdated.
            startDate?.let {
                horizontalProgressBar?.let {
                    it.toVisibleVisibility()
                }

                endDate = endDate ?: LocalDate.now().toString()
                // Every scroll callback calls getTaskHistory and observes the result. Non-null
                // responses go to onHistoryUpdated.
                historyViewModel.getTaskHistory(startDate, endDate!!).observe(viewLifecycleOwner){
                    it?.let { response -> onHistoryUpdated(response) }
                }
            }

            // The previous button is hidden once the shown month is the creation month or earlier.
            val startMonth = YearMonth.from(userCreationLD!!)

            if(startMonth.isBefore(it.yearMonth)){
                rootView.findViewById<ImageView>(R.id.previousMonthBtn).toVisibleVisibility()
            }else{
                rootView.findViewById<ImageView>(R.id.previousMonthBtn).toInvisibleVisibility()
            }

            // The next button is shown only for months before the current one, so the user cannot
            // scroll past today's month.
            if(YearMonth.now().isAfter(it.yearMonth)){
                rootView.findViewById<ImageView>(R.id.nextMonthBtn).toVisibleVisibility()
            }else{
                rootView.findViewById<ImageView>(R.id.nextMonthBtn).toInvisibleVisibility()
            }
        }



        // Both buttons move one month from the first visible month and rely on the scroll listener
        // to reload data and update the buttons.
        rootView.findViewById<ImageView>(R.id.previousMonthBtn).setOnClickListener {
            calendarView?.findFirstVisibleMonth()?.let {
                calendarView?.smoothScrollToMonth(it.yearMonth.previous)
            }
        }

        rootView.findViewById<ImageView>(R.id.nextMonthBtn).setOnClickListener {
            calendarView?.findFirstVisibleMonth()?.let {
                calendarView?.smoothScrollToMonth(it.yearMonth.next)
            }
        }

    }

    /**
     * The day binder holds no status data of its own. It reads historyViewModel at bind time, so a
     * day shows statuses only after a load has finished and the calendar has been notified.
     */
    private fun configureBinders(){
        calendarView?.dayBinder = object : DayBinder<DayViewContainer> {

            override fun create(view: View) = DayViewContainer(view)


            override fun bind(container: DayViewContainer, day: CalendarDay) {
                container.textView.text = day.date.dayOfMonth.toString()
                // Looks up the day and both neighbours. A null status means no data, which hides
                // the heart and both lines for past or current days.
                val todayStatus = historyViewModel.getDayStatus(day.date)
                val prevDate = day.date.minusDays(1)
                val prevDayStatus = historyViewModel.getDayStatus(prevDate)
                val nextDate = day.date.plusDays(1)
                val nextDayStatus = historyViewModel.getDayStatus(nextDate)

                // Days belonging to the neighbouring months are dimmed.
                if (day.owner == DayOwner.THIS_MONTH) {
                    container.heartStatusIv.alpha = 1f
                    container.textView.alpha = 1f
                }else{
                    container.heartStatusIv.alpha = .7f
                    container.textView.alpha = .5f
                }

                if(day.date == LocalDate.now()){
                    container.calendarDayContainer.setBackgroundResource(R.drawable.white_selectable_background_blue_border)
                }else{
                    container.calendarDayContainer.setBackgroundResource(R.drawable.white_selectable_background_gray_border)
                }

                // Future days override the border set above and hide every marker, whatever their
                // status.
                if(day.date.isAfter(LocalDate.now())){
                    container.calendarDayContainer.setBackgroundResource(R.drawable.gray_selectable_background_gray_border)
                    container.heartStatusIv.toInvisibleVisibility()
                    container.nextLine.toInvisibleVisibility()
                    container.previousLine.toInvisibleVisibility()
                }else {
                    if(todayStatus == null){
                        container.heartStatusIv.toInvisibleVisibility()
                        container.nextLine.toInvisibleVisibility()
                        container.previousLine.toInvisibleVisibility()
                    }else{
                        container.heartStatusIv.toVisibleVisibility()
                        // A complete day next to at least one complete neighbour gets the streak
                        // heart. A complete day on its own gets the plain heart, and any other
                        // non-null status gets the gray heart.
                        if (todayStatus == TaskStatus.COMPLETE) {
                            if (nextDayStatus == TaskStatus.COMPLETE || prevDayStatus == TaskStatus.COMPLETE) {
                                //activar el corazón predeterminado de gamificación
                                Picasso.get().load(R.drawable.heart_small_streak_padding).into(container.heartStatusIv)
                            } else {
                                //activar el corazón predeterminado
                                Picasso.get().load(R.drawable.heart_small_padding).into(container.heartStatusIv)
                            }
                        } else {
                            //activar el corazón gris predeterminado
                            Picasso.get().load(R.drawable.heart_small_gray_padding).into(container.heartStatusIv)
                        }

                        // The lines join only consecutive complete days. With three complete days
                        // in a row, the first shows only nextLine, the middle shows both lines,
                        // and the last shows only previousLine.
                        if (todayStatus == TaskStatus.COMPLETE && prevDayStatus == TaskStatus.COMPLETE) {
                            //prender gamificación izquierda
                            container.previousLine.toVisibleVisibility()
                        } else {
                            //apagar gamificación izquierda
                            container.previousLine.toInvisibleVisibility()
                        }

                        if (todayStatus == TaskStatus.COMPLETE && nextDayStatus == TaskStatus.COMPLETE) {
                            container.nextLine.toVisibleVisibility()
                        } else {
                            container.nextLine.toInvisibleVisibility()
                        }
                    }
                }

                // Every bound cell is clickable, including future days and days from other months.
                container.calendarDayContainer.setOnClickListener {
                    Timber.d("Selected ${day.date} and todays is ${LocalDate.now()}")
                    startDayHistoryDetailActivity(day.date)
                }
            }
        }

        // The header binder binds nothing, because the month title is written to monthYearTv by
        // the scroll listener instead.
        calendarView?.monthHeaderBinder = object : MonthHeaderFooterBinder<ViewContainer> {
            override fun create(view: View) = ViewContainer(view)

            override fun bind(container: ViewContainer, month: CalendarMonth) {
            }
        }
    }

    /**
     * Always hides the progress bar. On success it rebinds all days so they pick up the new
     * statuses, and otherwise it shows the response message.
     */
    fun onHistoryUpdated(it: ApiResponse<Map<String, TaskStatus>>){
        horizontalProgressBar?.let {
            it.toInvisibleVisibility()
        }
        if(it.isSuccess){
            Timber.d("UPdating calendar")
            calendarView?.notifyCalendarChanged()
        }else{
            showMessage(null, it.message)
        }
    }

    /**
     * Logs an analytics event carrying the ISO date, then opens the detail screen with three ISO
     * date strings as extras.
     */
    private fun startDayHistoryDetailActivity(date: LocalDate){
        val params = hashMapOf<AnalyticsProperty, Any>(
            AnalyticsProperty.DATE to date.toString()
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.SEE_HISTORY_DETAIL, params)

        val intent = Intent(context, DayHistoryDetailActivity::class.java)
        intent.putExtra("argHistoryForDate", date.toString())

        // The lower bound falls back to the first day of the tapped date's month when the creation
        // day is unset.
        intent.putExtra("argMinHistory", userCreationLD?.toString() ?: date.yearMonth.atDay(1).toString())

        // The upper bound falls back to the last day of the tapped date's month when no maximum
        // has been captured yet.
        intent.putExtra("argMaxHistory", maxDateAvailable?.toString() ?: date.yearMonth.atEndOfMonth().toString())

        startActivity(intent)
    }

    /**
     * Injection happens here, before onCreate, which needs viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }


}
