// Stand-in for com.google.android.gms:play-services-fitness (not served): reads and writes the
// account's fitness history (kept in memory for this process).
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HistoryClient internal constructor(private val account: String) {

    fun insertData(dataSet: DataSet): Task<Void> {
        FitnessStore.insert(account, dataSet)
        return Tasks.forResult(null)
    }

    fun readData(request: DataReadRequest): Task<DataReadResponse> = Tasks.forResult(FitnessStore.read(account, request))

    fun readDailyTotal(dataType: DataType): Task<DataSet> = Tasks.forResult(FitnessStore.dailyTotal(account, dataType))
}
