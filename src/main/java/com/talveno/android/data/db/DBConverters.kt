/*
 * Room type converters turn values that SQLite cannot store directly into column values and back.
 * Dates become epoch milliseconds, enums become their constant names, and the token, lists,
 * operations and content map become Gson JSON text. Each pair must be exact inverses so that a row
 * read back matches what was written. The nullable converters map null to null, and every JSON
 * call builds a new Gson.
 */
package com.talveno.android.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskStatusContent
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import java.lang.reflect.Type
import java.util.Date

class DBConverters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // The Long is epoch milliseconds, so 0 reads back as the start of 1970 UTC.
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    /**
     * The constant's name is what gets stored, so renaming a constant changes how existing rows
     * decode.
     */
    @TypeConverter
    fun taskStatusToString(taskStatus: TaskStatus): String = taskStatus.name

    /**
     * valueOf throws IllegalArgumentException when a stored name matches no current constant, so
     * such a row fails to load.
     */
    @TypeConverter
    fun fromStringToTaskStatus(taskStatusString: String): TaskStatus = TaskStatus.valueOf(taskStatusString)

    @TypeConverter
    fun taskTypeToString(taskType: TaskType): String = taskType.name

    @TypeConverter
    fun fromStringToTaskType(taskTypeString: String): TaskType = TaskType.valueOf(taskTypeString)

    @TypeConverter
    fun taskTokenToJsonString(taskToken: TaskToken?): String? {
        return taskToken?.let {
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun jsonStringToTaskToken(json: String?): TaskToken? {
        return json?.let {
            val gson = Gson()
            gson.fromJson(it, TaskToken::class.java)
        }
    }

    @TypeConverter
    fun taskActionsToJsonString(taskActions: List<TaskActionModel>?): String? {
        return taskActions?.let {
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun jsonStringToTaskActions(json: String?): List<TaskActionModel>? {
        return json?.let {
            val gson = Gson()
            // The TypeToken keeps the generic element type that a class literal would erase;
            // without it Gson would build plain maps instead of TaskActionModel items.
            val type: Type = object : TypeToken<List<TaskActionModel?>?>() {}.type
            gson.fromJson(it, type)
        }
    }

    @TypeConverter
    fun stringListToString(dates: List<String>?) : String? {
        return dates?.let{
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun stringToStringList(stringDates: String?) : List<String>? {
        return stringDates?.let {
            val gson = Gson()
            val type: Type = object : TypeToken<List<String?>?>() {}.type
            gson.fromJson(it, type)
        }
    }

    @TypeConverter
    fun taskOperationsToString(taskActionOperations: List<MappableOperation<TaskActionModel>>?) : String? {
        return taskActionOperations?.let {
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun stringToTaskOperations(taskOperations: String?) : List<MappableOperation<TaskActionModel>>? {
        return taskOperations?.let {
            val gson = Gson()
            // The nested type argument is captured too, so each operation's payload decodes as
            // TaskActionModel.
            val type: Type = object : TypeToken<List<MappableOperation<TaskActionModel>?>?>() {}.type
            gson.fromJson(it, type)
        }
    }

    /**
     * Child results are stored as JSON text inside the parent's row, not as rows of their own.
     */
    @TypeConverter
    fun childResultsToString(childResults: List<ClinicalResultModel>?) : String? {
        return childResults?.let {
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun stringToChildResults(childResults: String?) : List<ClinicalResultModel>? {
        return childResults?.let {
            val gson = Gson()
            val type: Type = object : TypeToken<List<ClinicalResultModel?>?>() {}.type
            gson.fromJson(it, type)
        }
    }

    @TypeConverter
    fun taskContentToString(content: Map<String, TaskStatusContent>?): String? {
        return content?.let {
            val gson = Gson()
            gson.toJson(it)
        }
    }

    @TypeConverter
    fun stringToTaskContent(content: String?): Map<String, TaskStatusContent>? {
        return content?.let {
            val gson = Gson()
            val type: Type =  object : TypeToken<Map<String, TaskStatusContent?>?>() {}.type
            // Malformed stored content is treated as absent
            return try {
                gson.fromJson(it, type)
            } catch (e: Exception) {
                null
            }
        }
    }
}
