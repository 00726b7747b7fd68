/*
 * Room access to the tasks table: lookups by id, by one forDate or a range of them, by type, and
 * by the isSync flag, plus inserts and deletes. forDate is compared as text, so range queries
 * depend on a stored format that sorts in date order.
 */
package com.talveno.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskType

@Dao
interface TaskDao {

    @Query("SELECT * FROM tasks")
    suspend fun getAllTasks(): List<TaskModel>

    @Query("SELECT * FROM tasks WHERE id = :taskId")
    suspend fun findById(taskId: String): TaskModel?

    @Insert
    suspend fun insert(task: TaskModel)

    // A fetch stores the server's copies over those already kept (a day's tasks are fetched more than once).
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(taskList: List<TaskModel>)

    @Update
    suspend fun update(task: TaskModel)

    @Delete
    suspend fun delete(task: TaskModel)

    /**
     * Every task is removed, including ones not yet synced.
     */
    @Query("DELETE FROM tasks")
    suspend fun deleteAll()

    /**
     * Room expands the list into one bound value per item, and each value is matched against the
     * enum name stored by taskTypeToString.
     */
    @Query("SELECT * FROM tasks WHERE forDate = :forDate AND type IN(:types)")
    suspend fun getTaskForDateAndType(forDate: String, types: List<TaskType>): List<TaskModel>

    /**
     * The literals must equal the enum names written by the converters, or the query silently
     * returns nothing.
     */
    @Query("SELECT * FROM tasks WHERE forDate = :forDate AND type = 'TUTORIAL' AND status != 'COMPLETED'")
    suspend fun getTutorialTasks(forDate: String): List<TaskModel>

    @Query("SELECT * FROM tasks WHERE forDate = :forDate")
    suspend fun getTaskForDate(forDate: String): List<TaskModel>

    /**
     * BETWEEN includes both ends and compares strings, so zero-padded year-month-day text gives
     * date order.
     */
    @Query("SELECT * FROM tasks WHERE forDate BETWEEN :fromDate AND :toDate AND type IN(:types)")
    suspend fun getTaskForRangeAndType(fromDate: String, toDate: String, types: List<TaskType>): List<TaskModel>

    @Query("SELECT * FROM tasks WHERE forDate BETWEEN :fromDate AND :toDate")
    suspend fun getTaskForRange(fromDate: String, toDate: String): List<TaskModel>

    /**
     * The default of false returns unsynced tasks; passing true returns synced ones instead.
     */
    @Query("SELECT * FROM tasks WHERE isSync = :isSync")
    suspend fun getUnsyncTasks(isSync: Boolean = false): List<TaskModel>
}
