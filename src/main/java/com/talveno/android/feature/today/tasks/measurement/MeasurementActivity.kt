/*
 * Lets the user record one clinical measurement, or each measurement of a task card in turn, and
 * submits the values with a chosen date and time. Loading a measurement's details builds one input
 * row per value (a parent's children in order, or the measurement itself), and each row is tagged
 * with its model so the save, camera and photo-result code can read it back. Saving checks the
 * rows and may first write the first value to Google Fit, asking permission with request 102 if
 * needed. Once that step ends, the save runs again with ignoreGFit set. After a card's last
 * measurement is submitted the task is completed, and a returned result id opens the game screen
 * with request 329.
 */
package com.talveno.android.feature.today.tasks.measurement

import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.toAMPMFormat
import com.talveno.android.utils.toFormat
import com.talveno.android.utils.DecimalDigitsInputFilter
import com.talveno.android.utils.GoogleFitHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import java.util.Date

import kotlinx.android.synthetic.main.activity_measurement.*
import kotlinx.android.synthetic.main.row_measurement_input.view.*

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

import timber.log.Timber

/**
 * Callbacks share state here: clinicalMeasurementId and the rows in measurementsContaner describe
 * the measurement on screen. providerId carries a Google Fit point id from a successful write into
 * the next submission, and remainingClinicalMeasurements queues the card measurements still to
 * enter.
 */
class MeasurementActivity : BaseActivity() {

    private var gfitPermissionDataType: DataType? = null
    private var gfitPermissionMeasurementName: String? = null
    private var gfitPermissionUnitType: String? = null
    lateinit var userViewModel: UserViewModel
    lateinit var measurementViewModel: ClinicalMeasurementViewModel
    lateinit var taskViewModel: TaskViewModel

    /**
     * Sent with each clinical result and used when Google Fit permission is granted; reassigned
     * each time a card moves to its next measurement.
     */
    lateinit var clinicalMeasurementId: String
    /**
     * Set only after a successful Google Fit insert. While it is non-null the Fit step is skipped;
     * after the backend submission starts it is saved to localDataManager and cleared.
     */
    var providerId: String? = null
    /**
     * Parsed from the extraMeasurementCard JSON. When non-null, the activity walks the card's
     * measurements and completes its task at the end instead of returning a single result.
     */
    var measurementCard: MeasurementCardModel? = null
    /**
     * Both start at the moment the activity is created; the pickers and a photo result can change
     * them.
     */
    var selectedDate: LocalDate = LocalDate.now()
    var selectedTime: LocalTime = LocalTime.now()
    /**
     * Measurements of the card not yet shown. The head is removed as it is loaded, so an empty
     * queue after a submission means the card is done.
     */
    var remainingClinicalMeasurements = ArrayList<UserClinicalMeasurementModel>()
    lateinit var googleFitViewModel: GoogleFitViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra leaves an empty id, which is still passed to the loader when there is no
        // card.
        clinicalMeasurementId = intent?.getStringExtra("extraMeasurementId") ?: ""

        this.measurementCard = if (intent?.hasExtra("extraMeasurementCard") == true) {
            Gson().fromJson(intent?.getStringExtra("extraMeasurementCard"),
                MeasurementCardModel::class.java)
        } else {
            null
        }

        // userViewModel is lateinit, so it must already be assigned when this runs or the access
        // throws. Notes stay visible only when the user's data reports canAddSupplementaryText; a
        // null user or null data hides them.
        userViewModel.getUserWithBehavior(false)?.observe(this, Observer {
            if(it.data?.hasBehavior(UserBehaviorType.canAddSupplementaryText) != true){
                notesEt.toGoneVisibility()
            }
        })

        // Copied into a separate list so that removing entries below leaves the card's own list
        // untouched.
        remainingClinicalMeasurements.clear()
        remainingClinicalMeasurements.addAll(
            measurementCard?.userMeasurements ?: emptyList()
        )
        if (measurementCard != null && remainingClinicalMeasurements.size > 0) {
            // With a card, its measurements are entered one after another, starting with the first
            val clinicalMeasurementDetailsId = remainingClinicalMeasurements.removeAt(0)
            clinicalMeasurementId = clinicalMeasurementDetailsId.clinicalMeasurementId ?: ""
            // The viewmodel gets the id with an empty-string fallback, while the callback gets the
            // raw id, possibly null, which decides whether the fallback lookup can run.
            measurementViewModel.getUserClinicalMeasurement(clinicalMeasurementDetailsId.clinicalMeasurementId?:"", 0)
                ?.observe(this, Observer {
                    onUserClinicalMeasurementsDetails(clinicalMeasurementDetailsId.clinicalMeasurementId, it)
                })
        }
        else
            measurementViewModel.getUserClinicalMeasurement(clinicalMeasurementId, 0)?.observe(this, Observer {
                onUserClinicalMeasurementsDetails(clinicalMeasurementId, it)
            })
    }

    override fun initializeViewModels() {
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        measurementViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ClinicalMeasurementViewModel::class.java)
        taskViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)
        googleFitViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            GoogleFitViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_measurement)
    }

    override fun setupViews() {
        toolbar?.title = getString(R.string.add_a_record)
        measurementNameTv.text = intent?.getStringExtra("extraMeasurementName")
        // Content stays invisible behind the progress bar until the first measurement response
        // arrives.
        progressBar.toVisibleVisibility()
        rootContainer.toInvisibleVisibility()
        dateEt.setOnClickListener {
            showDatePickerDialog()
        }
        timeEt.setOnClickListener {
            showTimePickerDialog()
        }
        // The fields start with the current date and time, formatted by the shared helpers.
        dateEt.setText(selectedDate.toFormat(getString(R.string.device_date_format)))
        timeEt.setText(selectedTime.toAMPMFormat())
        saveBtn.setOnClickListener {
            onSaveBtnClick()
        }

        //Cancel notification if opened from notification
        val notificationid = intent.getIntExtra("notificationId", -1)
        // -1 is the default meaning no notification id was passed, so nothing is cancelled.
        if (notificationid != -1) {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationid)
        }

    }

    /**
     * DatePicker months are 0-based while LocalDate months are 1-based, hence the +1 when storing
     * and the -1 for the initial value; picking index 0 stores January.
     */
    private fun showDatePickerDialog() {
        DatePickerDialog(
            this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                selectedDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
                dateEt.setText(selectedDate.toFormat(getString(R.string.device_date_format)))
            },
            selectedDate.year,
            selectedDate.monthValue - 1,
            selectedDate.dayOfMonth
        ).apply {
            // Caps the picker at the current moment so future dates can't be chosen; earlier dates
            // are unrestricted.
            datePicker.maxDate = System.currentTimeMillis()
        }.show()
    }

    /**
     * The last argument false asks for a 12-hour picker. Seconds are not kept, because
     * LocalTime.of receives only hour and minute.
     */
    private fun showTimePickerDialog() {
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            selectedTime = LocalTime.of(hourOfDay, minute)
            timeEt.setText(selectedTime.toAMPMFormat())
        },
            selectedTime.hour, selectedTime.minute, false).show()
    }

    /**
     * Handles the user-specific details of one measurement, both on start and when a card
     * advances. Only the first entry of the response list is used. Success rebuilds the input
     * rows; failure shows an error dialog whose OK closes the activity.
     */
    private fun onUserClinicalMeasurementsDetails(
        clinicalMeasurementId: String?,
        userClinicalMeasurementsDetails: ApiResponse<List<UserClinicalMeasurementModel>>
    ) {
        progressBar.toGoneVisibility()
        rootContainer.toVisibleVisibility()

        if (userClinicalMeasurementsDetails.isSuccess) {
            val userClinicalDetails = userClinicalMeasurementsDetails.data?.firstOrNull()

            measurementNameTv.text = userClinicalDetails?.clinicalMeasurement?.name ?: ""

            // A success with no entry but a known id means the user has no record for this
            // measurement. The generic definition is then loaded and onClinicalMeasurementResponse
            // builds the rows instead, with the spinner back until it answers.
            if(userClinicalDetails == null && clinicalMeasurementId != null){ //we try the other endpoint
                Timber.d("Empty userclinicaldetail")
                progressBar.toVisibleVisibility()
                rootContainer.toGoneVisibility()
                measurementViewModel.getClinicalMeasurement(clinicalMeasurementId, true)?.observe(this, Observer {
                    onClinicalMeasurementResponse(it)
                })
                return
            }
            // Rows from a card's previous measurement are removed so that the save loop only sees
            // the current one.
            measurementsContaner.removeAllViews()

            // A parent measurement gets one row per child in its defined order; otherwise the
            // measurement itself is one row. A success with no entry and a null id leaves the
            // container empty.
            if(userClinicalDetails?.hasChildMeasurements() == true) {
                userClinicalDetails.orderedChildUserMeasurements?.forEach {
                    setupClinicalMeasurementField(it)
                }
            } else {
                userClinicalDetails?.let {
                    setupClinicalMeasurementField(it)
                }
            }

            measurementsContaner.requestFocus()
        } else {
            ConfirmationDialogFragment.newInstance(
                getString(R.string.sorry),
                getString(R.string.generic_error),
                getString(R.string.ok),
                null,
                null,
                DialogStyle.INFO
            ).apply {
                setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        finish()
                    }

                    override fun onNegativeClick() {
                    }
                })
                Timber.d(userClinicalMeasurementsDetails.message)
            }.also { showDialog(it) }
        }
    }

    /**
     * Builds one input row and appends it to measurementsContaner. The row's tag holds the model,
     * which the save loop, the camera button and the photo result read back, so rows added
     * elsewhere need the same tag.
     */
    private fun setupClinicalMeasurementField(
        userClinicaMeasurement: UserClinicalMeasurementModel
    ) {
        val inflater = LayoutInflater.from(this)
        val row = inflater.inflate(R.layout.row_measurement_input, measurementsContaner, false)

        row.measurementInputLayoutEt.hint =
            userClinicaMeasurement.clinicalMeasurement?.name
        row.unitTv.text = userClinicaMeasurement.displayUnit
        row.tag = userClinicaMeasurement
        // The hint shows the accepted range only while the field has focus and a range exists for
        // the display unit; losing focus or having no range clears it.
        row.measurementInputEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && userClinicaMeasurement.clinicalMeasurement?.getValueRange(
                    userClinicaMeasurement.displayUnit
                ) != null
            ) {
                row.measurementInputEt.hint =
                    userClinicaMeasurement.clinicalMeasurement?.getValueRangeInUserStringFormat(userClinicaMeasurement.displayUnit)
            } else row.measurementInputEt.hint = ""
        }
        row.measurementInputEt.addTextChangedListener(object : TextWatcher {
            // Checks on every edit. Text that isn't a number (empty, "-", ".") or a measurement
            // with no range clears the error, and a value outside the inclusive range sets it. The
            // error is only shown: the save path doesn't read it, so an out-of-range value is
            // still submitted.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val floatValue = s.toString().toFloatOrNull()
                if (floatValue == null) {
                    row.measurementInputLayoutEt.error = null
                } else {
                    val valueRange =
                        userClinicaMeasurement.clinicalMeasurement?.getValueRange(userClinicaMeasurement.displayUnit)
                    if (valueRange == null) {
                        row.measurementInputLayoutEt.error = null
                    } else if (valueRange.contains(floatValue)) {
                        row.measurementInputLayoutEt.error = null
                    } else {
                        // The bounds are rounded to whole numbers for display, so a range of 2.6
                        // to 7.8 reads as 3 and 8 even though 2.7 is accepted.
                        row.measurementInputLayoutEt.error = getString(
                            R.string.please_value_between,
                            String.format("%.0f", valueRange.start),
                            String.format("%.0f", valueRange.endInclusive)
                        )
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // Limits typed decimal places to the measurement's defaultPrecision. Assigning the array
        // replaces any filters the layout had.
        row.measurementInputEt.filters = arrayOf(
            DecimalDigitsInputFilter(userClinicaMeasurement.defaultPrecision)
        )
        measurementsContaner.addView(row)

        // Reads the cached LiveData value without observing it, so if the user hasn't loaded yet
        // the camera button is hidden.
        val userWithBehavior = userViewModel.getUserWithBehavior()
        val canTakePhoto = userWithBehavior?.value?.data?.hasBehavior(
            UserBehaviorType.canTakePhotos
        ) ?: false
        if (canTakePhoto) {
            // A missing measurement model counts as readable. The button stays only when the user
            // may take photos and the measurement can be read from a photo.
            val canRead = userClinicaMeasurement.clinicalMeasurement?.canReadFromPhoto() ?: true
            if (!canRead) {
                row.cameraBtn.toGoneVisibility()
            }
        } else {
            row.cameraBtn.toGoneVisibility()
        }
        // Every row's camera button opens the same photo flow, and its result always fills the
        // first row.
        row.cameraBtn.setOnClickListener {
            onCameraClick()
        }
    }

    /**
     * Fallback used when the user has no record of the measurement. It wraps the generic
     * definition, or each of its ordered children, in a UserClinicalMeasurementModel with user
     * "me" and the definition's unit code, so the rows look the same to the rest of the screen.
     */
    private fun onClinicalMeasurementResponse(clinicalMeasurementResponse: ApiResponse<ClinicalMeasurementModel>) {
        progressBar.toGoneVisibility()
        rootContainer.toVisibleVisibility()

        if (clinicalMeasurementResponse.responseStatus == ResponseStatus.SUCCESS) {
            val clinicalMeasurement = clinicalMeasurementResponse.data

            measurementNameTv.text = clinicalMeasurement?.name ?: ""
            measurementsContaner.removeAllViews()


            val totalChildMeasuremnts = clinicalMeasurement?.childClinicalMeasurements?.size ?: 0
            if (totalChildMeasuremnts > 0) {
                clinicalMeasurement?.getOrderedChildMeasurements()?.forEach {
                    setupClinicalMeasurementField(
                        UserClinicalMeasurementModel(
                            null,
                            "me",
                            it.clinicalMeasurementId,
                            it,
                            null,
                            it.measurementUnit?.code,
                            null
                        )
                    )
                }
            } else if (clinicalMeasurement != null) {
                // For a single measurement a missing unit becomes an empty string, while the child
                // rows above pass their unit code through, possibly null.
                setupClinicalMeasurementField(
                    UserClinicalMeasurementModel(
                        null,
                        "me",
                        clinicalMeasurement.clinicalMeasurementId,
                        clinicalMeasurement,
                        null,
                        clinicalMeasurement.measurementUnit?.code ?: "",
                        null
                    )
                )
            }
            measurementsContaner.requestFocus()
        } else {
            // Same failure handling as for the user details: OK closes the screen.
            ConfirmationDialogFragment.newInstance(
                getString(R.string.sorry),
                getString(R.string.generic_error),
                "Ok", null, null, style = DialogStyle.INFO
            ).apply {
                setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        finish()
                    }

                    override fun onNegativeClick() {}
                })
                Timber.d(clinicalMeasurementResponse.message)
            }.also { showDialog(it) }
        }
    }

    /**
     * The photo screen is named after the first row's measurement, even for a parent with several
     * rows; the container must hold at least one tagged row when this runs.
     */
    private fun onCameraClick() {
        val intent = Intent(this, OCRMeasurementDocumentActivity::class.java).apply {
            putExtra(
                "extraMeasurementName",
                ((measurementsContaner.getChildAt(0).tag as UserClinicalMeasurementModel).clinicalMeasurement?.name ?: "")
            )
        }
        // Reads the value from a photo; handled in onActivityResult
        startActivityForResult(intent, 413)
    }

    /**
     * Entry point for the button and for the re-entries after the Google Fit steps; ignoreGFit
     * skips the Fit write so the result goes straight to the backend. It returns with no message
     * when any field is blank.
     */
    private fun onSaveBtnClick(ignoreGFit: Boolean = false) {

        when {
            checkFieldsMissing() -> {
                Timber.d("SOME FIELDS MISSING")
                return
            }
            else -> {
                var selecteValues = arrayListOf<Pair<String, Float>>()
                // Collects (measurement id, value) pairs in row order. A parent with two child
                // rows holding 120 and 80 gives two pairs, each with its child's id.
                for (i in 0 until measurementsContaner.childCount) {
                    Timber.d(" MEASUREMENT: ${measurementsContaner.getChildAt(i).measurementInputEt.text}")
                    var value: Float?

                    val childId = if (measurementsContaner.getChildAt(i).tag is UserClinicalMeasurementModel) {
                        (measurementsContaner.getChildAt(i).tag as UserClinicalMeasurementModel).clinicalMeasurementId ?: ""
                    } else {
                        (measurementsContaner.getChildAt(i).tag as ClinicalMeasurementModel).clinicalMeasurementId ?: ""
                    }
                    // Text that parses as no number, such as ".", marks the row and stops the save.
                    try {
                        value = measurementsContaner.getChildAt(i).measurementInputEt.text?.toString()?.toFloat()
                    } catch (e: Exception) {
                        measurementsContaner.getChildAt(i).measurementInputLayoutEt.error = getString(R.string.field_invalid)
                        return
                    }
                    // The missing-fields check above means the text isn't blank here, so a parsed
                    // value is present.
                    selecteValues.add(Pair(childId, value!!))
                }
                Timber.d("Selected values: $selecteValues")

                Timber.d("SELECTED DATE: $selectedDate")
                Timber.d("SELECTED TIME: $selectedTime")
                // Seconds are dropped and the time is read in the device's zone. A time of
                // 09:41:27 on the selected day becomes that day at 09:41:00 local, then a
                // java.util.Date instant.
                val selectedDateWithTime = DateTimeUtils.toDate(
                    selectedDate.atTime(selectedTime.hour, selectedTime.minute).atZone(
                        ZoneId.systemDefault()
                    ).toInstant()
                )
                Timber.d("DATE FORMATTED: $selectedDateWithTime")
                val notes = notesEt.text.toString()
                val userWithBehavior = userViewModel.getUserWithBehavior()
                // Falls back to "me" when the user's data isn't cached.
                val userId = userWithBehavior?.value?.data?.userId ?: "me"

                // Hiding the keyboard is best effort: any exception is ignored so that the save
                // goes on.
                try {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(toolbar.windowToken, 0)
                } catch (e: Exception) {
                }

                // The unit, molar mass and Google Fit type all come from the first row; for a
                // parent measurement that row holds its first child's model.
                val clinicalMeasurement = if (measurementsContaner.getChildAt(0)?.tag is UserClinicalMeasurementModel) {
                    (measurementsContaner.getChildAt(0)?.tag as UserClinicalMeasurementModel).clinicalMeasurement
                } else {
                    measurementsContaner.getChildAt(0)?.tag as ClinicalMeasurementModel
                }

                val value = if (measurementsContaner.getChildAt(0)?.tag is UserClinicalMeasurementModel) {
                    (measurementsContaner.getChildAt(0)?.tag as UserClinicalMeasurementModel).displayUnit
                } else {
                    (measurementsContaner.getChildAt(0)?.tag as ClinicalMeasurementModel).displayUnits?.firstOrNull()
                } ?: ""

                val identifier = clinicalMeasurement?.getGfitIdentifier(true)


                // The Fit step runs only when it isn't skipped, the measurement maps to a Fit data
                // type and no Fit point is pending. After a successful write providerId is set, so
                // the re-entered save goes straight to the backend carrying it.
                if (!ignoreGFit && identifier != null && providerId == null) {
                    checkGoogleFitPermissions(selecteValues, selectedDateWithTime, identifier, value)
                } else {
                    showLoading()
                    // All collected pairs are submitted together with the first row's unit, the
                    // combined date, the notes and any Fit point id.
                    measurementViewModel.addClinicalResult(
                        clinicalMeasurementId, userId, value, selecteValues, selectedDateWithTime,
                        notes, providerId, molarMass = clinicalMeasurement?.molarMass
                    ).observe(this, Observer {
                        onClinicalResultSubmitted(it)
                    })
                    // The Fit point id is stored with localDataManager and then cleared so that
                    // the next save doesn't reuse it. This happens as soon as the request starts,
                    // not when it succeeds.
                    if (providerId != null) {
                        localDataManager.saveObject(providerId!!, true)
                        providerId = null
                    }
                }
            }
        }
    }

    /**
     * Writes at once when the last signed-in account already has write access for the data type.
     * Otherwise it asks for access with request 102 and the flow continues in onActivityResult,
     * which rebuilds the values on the next save. Only the first collected value is written, so
     * other child values of a parent don't reach Google Fit.
     */
    private fun checkGoogleFitPermissions(selecteValues: ArrayList<Pair<String, Float>>,
                                          selectedDateWithTime: Date,
                                          identifier: DataType, value: String) {
        Timber.d("CHECKING GOOGLE FIT PERMISSIONS")

        val fitnessOptions = FitnessOptions.builder()
            .addDataType(identifier, FitnessOptions.ACCESS_WRITE)
            .build()

        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this), fitnessOptions
            )) {
            Timber.i("ASKING GOOGLE FIT PERMISSIONS")
            GoogleSignIn.requestPermissions(
                this,
                102,
                GoogleSignIn.getLastSignedInAccount(this),
                fitnessOptions
            )
        } else {
            Timber.d("WRITING WITH GOOGLE FIT PERMISSIONS")
            writeToGoogleFit(identifier, selecteValues[0].second,
                value, selectedDateWithTime)
        }
    }

    /**
     * Builds a raw data source under this app's package, holding one point that GoogleFitHelper
     * makes from the value, unit and date, and inserts it into the Fit history. Success stores the
     * point's id in providerId and resubmits. An exception while building, including a missing
     * signed-in account through the !! inside the try, shows the Fit failure dialog, and so does a
     * failed insert.
     */
    private fun writeToGoogleFit(
        identifier: DataType,
        selectedValue: Float,
        value: String,
        selectedDate: Date
    ) {
        val dataSource = DataSource.Builder()
            .setAppPackageName(this)
            .setDataType(identifier)
            .setType(DataSource.TYPE_RAW)
            .build()

        try {
            val dataSet = DataSet.create(dataSource)

            val point = GoogleFitHelper.createDataSetFromMeasurement(
                selectedValue,
                value, identifier, dataSet, selectedDate
            )

            dataSet.add(point)

            Timber.w("About to insert dataset $dataSet")
            Timber.w("About to insert datapoint $point")

            // This spinner is hidden by onGoogleFitSuccess or onGoogleFitFailure, whichever path
            // ends the write.
            showLoading()
            Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                .insertData(dataSet)
                .addOnSuccessListener {
                    providerId = GoogleFitHelper.getIdFromDataPoint(point)
                    Timber.i("Inserted data successfuly")
                    onGoogleFitSuccess()
                }
                .addOnFailureListener {
                    Timber.e(it, "Excepetion adding")
                    onGoogleFitFailure()
                }
                .addOnCompleteListener {
                    Timber.i("Finishing adding data")
                }
        } catch (e: Exception) {
            Timber.e(e, "Error creating the dataset for Gfit")
            e.printStackTrace()
            onGoogleFitFailure()
        }
    }

    /**
     * The positive "modify" choice does nothing here, so the form stays as it was for editing. The
     * negative "continue" choice saves to the backend without Fit.
     */
    private fun onGoogleFitFailure() {
        hideLoading()

        val confirmationDialogFragment = ConfirmationDialogFragment.newInstance(
            getString(R.string.sorry),
            getString(R.string.google_fit_invalid_value),
            getString(R.string.modify),
            getString(R.string.string_continue),
            R.drawable.ic_google_fit_logo_padding,
            DialogStyle.INFO
        ).apply {
            setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                }

                override fun onNegativeClick() {
                    onSaveBtnClick(true)
                }
            })
        }

        showDialog(confirmationDialogFragment)
    }

    /**
     * providerId is already set when this runs, so the re-entered save submits with the Fit point
     * id.
     */
    private fun onGoogleFitSuccess() {
        hideLoading()
        onSaveBtnClick(true)
    }

    /**
     * On success with a card, it loads the next queued measurement or, with the queue empty,
     * completes the card's task. Without a card it returns the new result id. A failed submission
     * shows the message and stays on the form so the user can save again.
     */
    private fun onClinicalResultSubmitted(response: ApiResponse<ClinicalResultModel>) {
        hideLoading()

        if (response.isSuccess) {
            if (measurementCard != null) {
                if (remainingClinicalMeasurements.size > 0) {
                    val clinicalMeasurementDetailsId = remainingClinicalMeasurements.removeAt(0)
                    clinicalMeasurementId = clinicalMeasurementDetailsId.clinicalMeasurementId ?: ""
                    measurementViewModel.getUserClinicalMeasurement(clinicalMeasurementDetailsId.clinicalMeasurementId?:"", 0, true)
                        ?.observe(this, Observer {
                            Timber.d("MEASUREMENT REPSONSE: $it")
                            onUserClinicalMeasurementsDetails(clinicalMeasurementDetailsId.clinicalMeasurementId, it)
                        })
                } else {
                    showLoading()
                    // All of the task's action ids are sent, null ones as empty strings, with
                    // forceCompletion off.
                    taskViewModel.completeTask(
                        this.measurementCard!!.taskModel.taskId,
                        this.measurementCard!!.taskModel.taskActions.map { it.taskActionId
                            ?: "" }, null, null, true, ReportType.FULL, forceCompletion = false
                    ).observe(this, Observer {
                        onTaskCompleted(it)
                    })
                }
            } else {
                finishWithOk(response.data?.clinicalResultId)
            }
        } else {
            Timber.d("Something happened when submitting the clinical results: ${response.message}")
            showMessage(getString(R.string.error), response.message)
        }
    }

    /**
     * A result id from the server opens the game screen with request 329, and the activity
     * finishes once that returns OK; with no result id it finishes at once.
     */
    fun onTaskCompleted(taskResponse: ApiResponse<TaskModel>) {
        hideLoading()
        if (taskResponse.isSuccess) {
            if (taskResponse.data?.resultId != null) {
                startActivityForResult(
                    Intent(
                        this,
                        GameActivity::class.java
                    ).apply {
                        putExtra("argResultId", taskResponse.data?.resultId)
                    }, 329
                )
            } else {
                finishWithOk(null)
            }

        } else if (taskResponse.responseStatus == ResponseStatus.CONNECTION_ERROR) {
            // On a connection error the user can retry, which repeats the same call, or mark the
            // task complete, which sends forceCompletion true. Both answers come back to this
            // method, so the popup can appear again.
            showRetryPopup(object : ConfirmationListener {
                override fun onPositiveClick() {
                    showLoading()
                    taskViewModel.completeTask(
                        this@MeasurementActivity.measurementCard!!.taskModel.taskId,
                        this@MeasurementActivity.measurementCard!!.taskModel.taskActions.map { it.taskActionId ?: "" },
                        null, null, true, ReportType.FULL, forceCompletion = false
                    ).observe(this@MeasurementActivity, androidx.lifecycle.Observer {
                        onTaskCompleted(it)
                    })
                }

                override fun onNegativeClick() {
                    taskViewModel.completeTask(
                        this@MeasurementActivity.measurementCard!!.taskModel.taskId,
                        this@MeasurementActivity.measurementCard!!.taskModel.taskActions.map { it.taskActionId ?: "" },
                        null, null, true, ReportType.FULL, forceCompletion = true
                    ).observe(this@MeasurementActivity, androidx.lifecycle.Observer {
                        onTaskCompleted(it)
                    })
                }
            })
        } else if (taskResponse.responseStatus == ResponseStatus.CREDENTIALS_ERROR) {
            // A credentials error only offers to close the screen. Any other failure shows the
            // message and leaves the user here with nothing resubmitted.
            ConfirmationDialogFragment.newInstance(
                getString(R.string.sorry),
                getString(R.string.generic_error),
                getString(R.string.ok),
                null,
                null,
                DialogStyle.INFO
            ).apply {
                setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        finish()
                    }

                    override fun onNegativeClick() {
                    }
                })
            }.also { showDialog(it) }

        } else {
            showMessage(getString(R.string.error), taskResponse.message)
        }


    }

    /**
     * commitAllowingStateLoss lets the popup be added even after the activity state was saved, at
     * the cost of the popup not being restored.
     */
    private fun showRetryPopup(confirmationListener: ConfirmationListener) {
        ConfirmationDialogFragment.newInfoInstance(
            null,
            getString(R.string.task_network_problem),
            getString(R.string.try_again),
            getString(R.string.mark_as_complete)
        ).apply {
            setConfirmationListener(confirmationListener)
        }.also {
            supportFragmentManager.beginTransaction().add(it, null).commitAllowingStateLoss()
        }
    }

    /**
     * The caller receives RESULT_OK with extraResultId, which is null after a card's task
     * completes or after the game screen returns.
     */
    private fun finishWithOk(clinicalResultId: String?) {
        Intent().apply {
            putExtra("extraResultId", clinicalResultId)
        }.also {
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    /**
     * True when any row is empty or only whitespace; with no rows it returns false.
     */
    private fun checkFieldsMissing(): Boolean {
        for (i in 0 until measurementsContaner.childCount) {
            if (measurementsContaner.getChildAt(i).measurementInputEt.text.isNullOrBlank()) {
                return true
            }
        }
        return false
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // 329: game screen, 102: Google Fit permission, 413: value read from a photo
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A non-OK return from the game screen matches no branch below and falls through to super.
        if (requestCode == 329 && resultCode == RESULT_OK) {
            finishWithOk(null)
        } else if (requestCode == 102) {
            // When permission is granted it is recorded for this measurement and a sync runs. The
            // save then restarts from the top and, now holding permission, writes to Fit. When
            // permission is refused the save goes straight to the backend.
            if (resultCode == Activity.RESULT_OK) {
                googleFitViewModel.addPermission(clinicalMeasurementId)
                googleFitViewModel.syncMeasurement(this, clinicalMeasurementId, true)
                Timber.i("ON GOOGLE PERMISSION ACCEPTED")
                onSaveBtnClick()
            } else {
                Timber.i("ON GOOGLE PERMISSION REJECTED")
                onSaveBtnClick(ignoreGFit = true)
            }
        } else if (requestCode == 413) {
            if (resultCode == RESULT_OK) {
                // Zero stands for an absent date or time extra, so only the fields sent back are
                // replaced. The value goes into the first row, which triggers that row's range
                // check.
                val value = data?.getStringExtra("extraMeasurementValue")
                val dateEpochMillis = data?.getLongExtra("extraDateValue", 0)?:0
                val timeEpochMillis = data?.getLongExtra("extraTimeValue", 0)?:0

                if (value != null) {
                    measurementsContaner.getChildAt(0).measurementInputEt.setText(value)
                }

                if (dateEpochMillis != 0L) {
                    // Epoch milliseconds are read in the device's zone; only the date part is kept
                    // here, and only the time of day below.
                    selectedDate = Instant.ofEpochMilli(dateEpochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                    dateEt.setText(selectedDate.toFormat(getString(R.string.device_date_format)))
                }

                if (timeEpochMillis != 0L) {
                    selectedTime = Instant.ofEpochMilli(timeEpochMillis.toLong()).atZone(ZoneId.systemDefault()).toLocalTime()
                    timeEt.setText(selectedTime.toAMPMFormat())
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
