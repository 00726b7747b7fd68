/*
 * Shows a Today card for an appointment task and drives two flows: booking an appointment and
 * confirming that one was attended. The card model travels as JSON in the fragment arguments and
 * is rebuilt in onCreate; every later step reads it. For a booking card, a Yes answer completes
 * the task. The other option asks for a location, fills the booking URL template and opens it in a
 * Custom Tab, and returning from that tab also completes the task. A completion that yields no
 * result id may chain into AddAppointmentActivity; returning from it refreshes all tasks and then
 * marks the card complete.
 */
package com.talveno.android.feature.today.tasks.appointment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.AppointmentCardModel
import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.PostCode
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.customviews.AppointmentDialogFragment
import com.talveno.android.feature.customviews.AppointmentSearchListener
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.today.tasks.BaseCardFragment

import java.util.Locale

/**
 * Request codes for onActivityResult. A result for REQUEST_BOOK_APPOINTMENT completes the booking
 * task whatever its resultCode.
 */
private const val REQUEST_BOOK_APPOINTMENT = 1934
private const val REQUEST_EDIT_APPOINTMENT = 1935

class AppointmentCardFragment : BaseCardFragment() {

    companion object {

        /**
         * Serializes the model to JSON under "argCardModel". onCreate reads the same key, so the
         * two must stay in step.
         */
        @JvmStatic
        fun newInstance(appointmentCardModel: AppointmentCardModel): AppointmentCardFragment {
            val fragment = AppointmentCardFragment()
            val arguments = Bundle()
            arguments.putString("argCardModel", Gson().toJson(appointmentCardModel))
            fragment.arguments = arguments
            return fragment
        }

    }

    /**
     * Reads a lateinit field, so a call before onCreate has parsed the arguments throws
     * UninitializedPropertyAccessException.
     */
    override fun getCardModel(): TodayCardModel {
        return appointmentCardModel
    }

    private lateinit var appointmentCardModel: AppointmentCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If arguments is null, appointmentCardModel stays uninitialized and the first later
        // access throws.
        arguments?.let { argument ->
            val cardModelJson = argument.getString("argCardModel")
            appointmentCardModel = Gson().fromJson(cardModelJson, AppointmentCardModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        userViewModel.getUserWithBehavior(false)

        // Only a booking card in COMPLETE status swaps its icon for a white-tinted calendar. Every
        // other card keeps the icon set by the base class.
        if (appointmentCardModel.isBooking()) {
            if (appointmentCardModel.status == TodayCardStatus.COMPLETE) {
                view?.findViewById<ImageView>(R.id.taskImageView)?.let { taskImageView ->
                    taskImageView.setImageResource(R.drawable.ic_calendar)
                    taskImageView.imageTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            }
        }

        return view
    }

    override fun onCardReadyClicked() {
        if (appointmentCardModel.isBooking()) {
            performBooking()
        }
        else {
            performAppointment()
        }
    }

    override fun onCardNotReadyClicked() {
        showSelfReportPopup()
    }

    /**
     * A missed card asks the same attendance question as a ready appointment card, even if it is a
     * booking card.
     */
    override fun onCardMissedClicked() {
        performAppointment()
    }

    override fun onCardCompleteClicked() {

    }

    private fun performBooking() {
        // If serviceName is null, the title falls back to the doctor string. Yes completes the
        // booking, the second option opens the location search, and cancel does nothing.
        val optionFragment = OptionSelectionDialogFragment.newOptionsInstance(
            getString(R.string.have_you_already_booked_service, appointmentCardModel.serviceName ?: getString(R.string.doctor)),
            null,
            getString(R.string.yes),
            getString(R.string.find_and_book_online),
            getString(R.string.cancel),
            null,
            OptionSelectionStyle(R.drawable.action_button_background)
        )

        optionFragment.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                completeBookingTask()
            }

            override fun onNegativeClick() {
                showMedicalServiceTypeDialog()
            }

            override fun onCancelClick() {
            }

            override fun onlastOptionClick() {
            }
        })

        showDialog(optionFragment)

    }

    private fun showMedicalServiceTypeDialog() {
        // All three values come from the first task action's bookingAction. With no actions, the
        // code and name become empty strings and the URL is null, which bookingUrl answers with
        // its fixed fallback address.
        val medicalServiceType = MedicalServiceType(
            appointmentCardModel.taskModel.taskActions.firstOrNull()?.bookingAction?.subCode ?: "",
            appointmentCardModel.taskModel.taskActions.firstOrNull()?.bookingAction?.displayName ?: "",
            appointmentCardModel.taskModel.taskActions.firstOrNull()?.bookingAction?.launchUrl
        )
        val fragment = AppointmentDialogFragment.newInstance(medicalServiceType)
        fragment.setAppointmentSearchListener(object : AppointmentSearchListener {
            override fun onAppointmentSearch(serviceType: MedicalServiceType, location: PostCode) {
                val appointmentBookingUrl = bookingUrl(serviceType.url, location)

                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.setToolbarColor(
                    resources.getColor(
                        R.color.colorPrimaryDark
                    )
                )
                    .addDefaultShareMenuItem()
                    .build()
                customTabsIntent.intent.data = Uri.parse(appointmentBookingUrl)
                // Started for a result so that coming back from the tab reaches onActivityResult
                // and completes the booking task.
                startActivityForResult(customTabsIntent.intent, REQUEST_BOOK_APPOINTMENT)
            }
        })

        showDialog(fragment)
    }

    /**
     * Yes sends complete = true and No sends complete = false. Both send a FULL report without
     * forced completion, and the third argument to onTaskCompletedCheck follows the answer.
     */
    private fun performAppointment() {
        val optionFragment = OptionSelectionDialogFragment.newOptionsInstance(
            getString(R.string.complete_task),
            getString(R.string.did_you_attend_appointment, appointmentCardModel.serviceName ?: getString(R.string.doctor)),
            getString(R.string.yes),
            getString(R.string.no),
            getString(R.string.cancel),
            null,
            null
        )

        optionFragment.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                showLoading()

                // A null taskActionId is sent as an empty string, so the id list always has one
                // entry per action.
                val yesData = taskViewModel.completeTask(
                    appointmentCardModel.taskModel.taskId,
                    appointmentCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
                    complete = true,
                    reportType = ReportType.FULL,
                    forceCompletion = false
                )
                yesData.observe(this@AppointmentCardFragment, Observer {
                    onTaskCompletedCheck(it, false, true, ReportType.FULL, true)
                })
            }

            override fun onNegativeClick() {
                showLoading()

                val noData = taskViewModel.completeTask(
                    appointmentCardModel.taskModel.taskId,
                    appointmentCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
                    complete = false,
                    reportType = ReportType.FULL,
                    forceCompletion = false
                )
                noData.observe(this@AppointmentCardFragment, Observer {
                    onTaskCompletedCheck(it, false, false, ReportType.FULL, true)
                })            }

            override fun onCancelClick() {
            }

            override fun onlastOptionClick() {
            }
        })

        // Unlike the booking dialogs, this one is added with commitAllowingStateLoss, so the
        // commit does not throw if the fragment state has already been saved.
        childFragmentManager.beginTransaction().add(optionFragment, null).commitAllowingStateLoss()
    }

    // Fills the [suburb], [state] and [postCode] placeholders of the booking URL template
    private fun bookingUrl(connectorUrl: String?, postCode: PostCode) : String {
        // A null template skips all substitution and returns a fixed address.
        if (connectorUrl == null) {
            return "https://healthengine.com.au"
        }
        // Spaces become hyphens before upper-casing, so "Glen Park" gives "GLEN-PARK" and
        // "glen-park". Locale.ROOT keeps the case mapping independent of the device locale.
        val suburb = postCode.locality.replace(" ", "-").toUpperCase(Locale.ROOT)
        val suburbLowercase = suburb.toLowerCase(Locale.ROOT)
        // Pads to four digits: "800" becomes 800 and then "0800". A postCode that is not an
        // integer makes toInt throw NumberFormatException.
        val formattedPostCode = String.format(Locale.ROOT, "%04d", postCode.postCode.toInt())
        val state = postCode.state

        // Each replace is literal and covers every occurrence. A placeholder missing from the
        // template leaves the URL unchanged.
        var bookingUrl = connectorUrl.replace("[suburb]", suburb)
        bookingUrl = bookingUrl.replace("[suburbLowercase]", suburbLowercase)
        bookingUrl = bookingUrl.replace("[state]", state)

        val stateLowercase = state.toLowerCase(Locale.ROOT)
        bookingUrl = bookingUrl.replace("[stateLowercase]", stateLowercase)

        // Example: the template ".../[state]/[suburbLowercase]-[postCode]" with "Glen Park", "NSW"
        // and "800" gives ".../NSW/glen-park-0800".
        return bookingUrl.replace("[postCode]", formattedPostCode)
    }

    private fun completeBookingTask() {
        showLoading()

        // Sends the same request as a Yes in the attendance dialog, but the result is handled by
        // the branch below.
        val bookingData = taskViewModel.completeTask(
            appointmentCardModel.taskModel.taskId,
            appointmentCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
            complete = true,
            reportType = ReportType.FULL,
            forceCompletion = false
        )
        bookingData.observe(this@AppointmentCardFragment, Observer { response ->

            if (response.isSuccess) {
                // Only a success with no resultId goes to the schedule-chain check. A failure, or
                // a success with a resultId, goes to onTaskCompletedCheck.
                if (response.data?.resultId == null) {
                    checkScheduleChains()
                    return@Observer
                }
            }

            onTaskCompletedCheck(response, false, true, ReportType.FULL, true)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_BOOK_APPOINTMENT) {
            completeBookingTask()
        } else if (requestCode == 499 && resultCode == Activity.RESULT_OK) {
            checkScheduleChains()
        } else if (requestCode == REQUEST_EDIT_APPOINTMENT) {
            // Returning from AddAppointmentActivity reloads all tasks. Each emission of the
            // refresh marks the card complete, whatever its content.
            showLoading()
            val data = taskViewModel.refreshAllTasks()
            data.observe(
                this,
                {
                    this.onCardCompleted(false)
                }
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun checkScheduleChains() {
        // When the model has a chained schedule id, the appointment screen opens with that id and
        // argCanGoBack set to false. Otherwise the card is completed directly.
        appointmentCardModel.getScheduleIdChain()?.let { scheduleId ->
            val intent = Intent(context, AddAppointmentActivity::class.java)
            intent.putExtra("argScheduleId", scheduleId)
            intent.putExtra("argCanGoBack", false)
            startActivityForResult(intent, REQUEST_EDIT_APPOINTMENT)
        } ?: run {
            onCardCompleted(false)
        }
    }

    /**
     * Injection runs in onAttach, which comes before onCreate, so injected members are set before
     * the card model is read or the view is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appComponent = (requireActivity().application as TalveNoApplication).appComponent
        appComponent.inject(this)
    }
}
