/*
 * Shows the Today card for an as-needed task and runs the flow for reporting a dose. newInstance
 * stores the card model as JSON in the arguments, and onCreate turns it back into an object for
 * getCardModel. The report-dose button opens AsNeededTaskActivity for a result. When that activity
 * returns a JSON ApiResponse<TaskModel>, the task id is saved and the response goes to the base
 * class's completion check.
 */
package com.talveno.android.feature.today.tasks.asneeded

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.AsNeededCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.today.tasks.BaseCardFragment
import timber.log.Timber

/**
 * Marks results from AsNeededTaskActivity in onActivityResult; any other request code is passed to
 * super.
 */
private const val REQUEST_AS_NEEDED_TASK = 102

class AsNeededCardFragment : BaseCardFragment() {

    /**
     * Set only in onCreate and only when arguments exist, so the fragment must be built through
     * newInstance before getCardModel is called.
     */
    private lateinit var asNeededCardModel: AsNeededCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val argCardModel = it.getString("argCardModel")
            asNeededCardModel = Gson().fromJson<AsNeededCardModel>(
                argCardModel,
                AsNeededCardModel::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_as_needed_card, container, false)
        view.findViewById<Button>(R.id.reportDoseBtn).setOnClickListener {
            onCardReadyClicked()
        }

        return view
    }

    override fun getCardModel(): TodayCardModel = asNeededCardModel

    override fun onCardReadyClicked() {
        val intent = Intent(activity, AsNeededTaskActivity::class.java)
        startActivityForResult(intent, REQUEST_AS_NEEDED_TASK)
    }

    override fun onCardMissedClicked() {
    }

    override fun onCardCompleteClicked() {
    }

    override fun onCardNotReadyClicked() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_AS_NEEDED_TASK && resultCode == Activity.RESULT_OK) {
            // An OK result with no task payload still marks the card completed, through
            // onCardCompleted(true), without any task analysis.
            val result = data?.getStringExtra("argTaskResult")
            if (result != null) {
                Timber.w("Doing task analysis")
                val apiResponseType = object : TypeToken<ApiResponse<TaskModel>>() {}.type
                val resultData = Gson().fromJson<ApiResponse<TaskModel>>(result, apiResponseType)
                // The id is stored under this key only when the response actually carries a task
                // id.
                resultData.data?.taskId?.let {
                    localDataManager.saveObject("keyLastAsNeededTaskId", it)
                }
                onTaskCompletedCheck(resultData, false, true, ReportType.FULL, true)
            } else {
                onCardCompleted(true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            asNeededCardModel: AsNeededCardModel
        ) =
            AsNeededCardFragment().apply {
                arguments = Bundle().apply {
                    // The model goes into the Bundle as a JSON string, under the same key that
                    // onCreate reads back.
                    putString("argCardModel", Gson().toJson(asNeededCardModel))
                }
            }
    }
}
