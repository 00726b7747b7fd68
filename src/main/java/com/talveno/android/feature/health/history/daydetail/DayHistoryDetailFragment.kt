package com.talveno.android.feature.health.history.daydetail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayHistoryTaskDetailsModel
import com.talveno.android.data.models.DayHistoryTaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import java.util.Date
import javax.inject.Inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import kotlin.comparisons.compareBy

class DayHistoryDetailFragment : BaseFragment() {

	companion object {
		@JvmStatic
		fun newInstance(
			forDate: String?,
			minDate: String?,
			maxDate: String?
		) =
			DayHistoryDetailFragment().apply {
				arguments = Bundle().apply {
					putString("argHistoryForDate", forDate)
					putString("argMinHistory", minDate)
					putString("argMaxHistory", maxDate)
				}
			}
	}

	lateinit var dayHistoryDetailViewModel: DayHistoryDetailViewModel

	@Inject
	lateinit var viewModelFactory: ViewModelFactory

	private var contentContainer: ViewGroup? = null
	private var progressBar: ProgressBar? = null
	private var previousDayBtn: View? = null
	private var nextDayBtn: View? = null
	private var dailyBonusStatusTv: TextView? = null
	private var dateTv: TextView? = null
	private var tasksRv: RecyclerView? = null
	private var heartStatusIv: ImageView? = null
	private var emptyTasks: ViewGroup? = null

	lateinit var forDate: LocalDate
	lateinit var minDate: LocalDate
	lateinit var maxDate: LocalDate

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Only newInstance supplies these arguments, as ISO-8601 date strings that LocalDate.parse
		// accepts. A missing key falls back to today, but with no arguments Bundle the lateinit
		// dates stay unset.
		arguments?.let {
			forDate = LocalDate.parse(it.getString("argHistoryForDate", Date().onlyDate()))
			minDate = LocalDate.parse(it.getString("argMinHistory", Date().onlyDate()))
			maxDate = LocalDate.parse(it.getString("argMaxHistory", Date().onlyDate()))
		}

		dayHistoryDetailViewModel =
			(ViewModelProviders.of(this, viewModelFactory)
				.get(DayHistoryDetailViewModel::class.java))
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		val view: View = inflater.inflate(R.layout.fragment_day_history_detail, container, false)

		contentContainer = view.findViewById(R.id.contentContainer) as ViewGroup
		progressBar = view.findViewById(R.id.progressBar) as ProgressBar
		heartStatusIv = view.findViewById(R.id.heartStatusIv) as ImageView
		dateTv = view.findViewById(R.id.dateTv) as TextView
		tasksRv = view.findViewById(R.id.tasksRv) as RecyclerView
		dailyBonusStatusTv = view.findViewById(R.id.dailyBonusStatusTv) as TextView
		emptyTasks = view.findViewById(R.id.emptyTasks) as ViewGroup
		previousDayBtn = view.findViewById(R.id.previousDayBtn) as ImageView
		nextDayBtn = view.findViewById(R.id.nextDayBtn) as ImageView

		// keep dynamic data out of analytics capture
		AnalyticsHelper.ignoreView(dateTv)
		AnalyticsHelper.ignoreView(heartStatusIv)
		AnalyticsHelper.ignoreView(dailyBonusStatusTv)

		view.findViewById<ImageView>(R.id.previousDayBtn).setOnClickListener {
			onPreviousDayClick()
		}
		view.findViewById<ImageView>(R.id.nextDayBtn).setOnClickListener {
			onNextDayClick()
		}

		tasksRv?.layoutManager =  LinearLayoutManager(context)

		getHistoryForDate()

		return view
	}

	private fun onPreviousDayClick() {
		forDate = forDate.minusDays(1)
		getHistoryForDate()
	}

	private fun onNextDayClick() {
		forDate = forDate.plusDays(1)
		getHistoryForDate()
	}

	private fun getHistoryForDate() {
		// While loading, the content is hidden but keeps its space, and the spinner shows.
		contentContainer?.let {
			it.toInvisibleVisibility()
		}
		emptyTasks?.let {
			it.toGoneVisibility()
		}
		progressBar?.let {
			it.toVisibleVisibility()
		}

		// Resets the heart to gray so the earlier day's state never shows while loading. It stays
		// gray if the response has no DAILY task.
		heartStatusIv?.setImageResource(R.drawable.heart_small_gray_padding)
		dateTv?.text =
			forDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
		dayHistoryDetailViewModel.getTasksHistoryForDate(
			forDate.toString()
		).observe(viewLifecycleOwner) { onDayHistoryDetail(it!!) }

		// The bounds are exclusive: on minDate itself the previous button hides. Invisible rather
		// than gone keeps the date row's layout steady.
		if (minDate.isBefore(forDate)) {
			previousDayBtn?.let {
				it.toVisibleVisibility()
			}
		} else {
			previousDayBtn?.let {
				it.toInvisibleVisibility()
			}
		}

		if (maxDate.isAfter(forDate)) {
			nextDayBtn?.let {
				it.toVisibleVisibility()
			}
		} else {
			nextDayBtn?.let {
				it.toInvisibleVisibility()
			}
		}
	}

	private fun onDayHistoryDetail(dayDetail: ApiResponse<List<DayHistoryTaskDetailsModel>>) {
		progressBar?.let {
			it.toGoneVisibility()
		}
		if (dayDetail.isSuccess) {
			contentContainer?.let {
				it.toVisibleVisibility()
			}

			// Only the first DAILY and first BONUS entries count; duplicates are ignored.
			val dailyTask = dayDetail.data?.firstOrNull { it.taskType == TaskType.DAILY }
			val bonusTask = dayDetail.data?.firstOrNull { it.taskType == TaskType.BONUS }

			// Every other task is listed by taskTime, and tasks at the same time by order.
			var problemsList =
				dayDetail.data?.filter { it.taskType != TaskType.DAILY && it.taskType != TaskType.BONUS }
					?.sortedWith(compareBy({ it.taskTime }, { it.order }))

			tasksRv?.adapter = DayHistoryDetailAdapter(problemsList ?: emptyList(), requireContext())

			if (dailyTask != null) {
				if (dailyTask.taskStatus == DayHistoryTaskStatus.COMPLETE) {
					Picasso.get().load(R.drawable.heart_small_padding).into(heartStatusIv)
				} else {
					Picasso.get().load(R.drawable.heart_small_gray_padding).into(heartStatusIv)
				}
			}

			// An empty or missing list hides the content and shows the empty state, even though
			// the request succeeded.
			if (problemsList.isNullOrEmpty()) {
				contentContainer?.let {
					it.toGoneVisibility()
				}
				emptyTasks?.let {
					it.toVisibleVisibility()
				}
			} else {
				contentContainer?.let {
					it.toVisibleVisibility()
				}
				emptyTasks?.let {
					it.toGoneVisibility()
				}
			}

			if (bonusTask != null) {
				dailyBonusStatusTv?.text = getString(bonusTask.taskStatus.getStringId(false))
				dailyBonusStatusTv?.let {
					it.setTextColor(
						ResourcesCompat.getColor(
							resources,
							bonusTask.taskStatus.colorId,
							null
						)
					)
					// Returning here skips the text reset below, which runs only when no BONUS
					// task is found.
					return
				}
			}
			dailyBonusStatusTv?.text = ""
		} else {
			// On failure the spinner is gone but the content stays invisible from
			// getHistoryForDate.
			showMessage(null, dayDetail.message)
		}
	}

	/**
	 * Injection runs here because onAttach comes before onCreate, so viewModelFactory is set
	 * before onCreate asks ViewModelProviders for the view model.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)

		(requireActivity().application as TalveNoApplication).appComponent.inject(
			this
		)
	}
}
