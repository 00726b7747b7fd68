/*
 * Room database holding the task and clinical result tables, with DBConverters applied to every
 * column; Room generates the implementation, including both DAO getters.
 */
package com.talveno.android.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.TaskModel

@Database(entities =
    [TaskModel::class, ClinicalResultModel::class],
    version = 11, exportSchema = false)

@TypeConverters(DBConverters::class)
abstract class PerxDataBase : RoomDatabase(){

    abstract fun taskDao(): TaskDao

    abstract fun clinicalResultDao(): ClinicalResultDao

}
