// Part of the stand-in for the app's REST backend (see ApiServer): schedules and the tasks they give.
// A schedule (ScheduleModel: startDate, startTime, intervalUnit days|weeks|months|years|once|asNeeded,
// intervalValue, the generic "actions" and typed action lists) covers a date when the date falls on its
// interval from the start date; each covered date gives one task (TaskModel) whose task actions pair the
// schedule's actions with their typed actions. Tasks are made on request and stored once the app
// completes them (or creates one, e.g. an as-needed medication), so completions are read back.
package server.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import server.api.ApiServer.Companion.array
import server.api.ApiServer.Companion.stamp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.UUID

class Tasks(private val api: ApiServer) {

    /** Typed action lists of a schedule, the TaskActionModel field each becomes, and its id field. */
    private val typed = listOf(
        Triple("medicationActions", "medicationAction", "medicationActionId"),
        Triple("healthActions", "healthAction", "healthActionId"),
        Triple("bookingActions", "bookingAction", "bookingActionId"),
        Triple("appointmentActions", "appointmentAction", "appointmentActionId"),
        Triple("detailSupplementActions", "detailSupplementAction", "detailSupplementActionId"),
        Triple("freeTextActions", "freeTextAction", "freeTextActionId"),
        Triple("scriptActions", "scriptAction", "scriptActionId"),
        Triple("exerciseTherapies", "exerciseTherapy", "exerciseTherapyId"),
        Triple("activityActions", "activityAction", "activityActionId"),
        Triple("measurementActions", "measurementAction", "measurementActionId"),
    )

    /** Task types that are not the user's own care tasks (they do not count towards a full day). */
    private val gameTypes = setOf("bonus", "daily", "weekly")

    // ---------------------------------------------------------------------------------------------
    // Schedules

    fun schedules(userId: String) = api.mine("schedules", userId).filter { !it.has("endDate") }

    fun schedule(userId: String, id: String) = api.col("schedules")[id]?.takeIf { it["userId"].asString == userId && !it.has("endDate") }

    fun scheduleOut(s: JsonObject): JsonObject = s.deepCopy().apply {
        remove("userId")
        arr("actions")?.forEach { expand(it.asJsonObject) }
        for ((list, _, _) in typed) arr(list)?.forEach { expand(it.asJsonObject) }
    }

    /** Fills in the medication, icon and measurement an action names by id. */
    private fun expand(a: JsonObject) {
        a["medicationId"]?.takeIf { !it.isJsonNull }?.let { api.col("medications")[it.asString]?.let { m -> a.add("medication", m) } }
        a["medicationIconId"]?.takeIf { !it.isJsonNull }?.let {
            api.col("medicationIcons")[it.asString]?.let { i -> a.add("medicationIcon", i); a.add("icon", i) }
        }
        a["clinicalMeasurementId"]?.takeIf { !it.isJsonNull }?.let { api.col("clinicalMeasurements")[it.asString]?.let { m -> a.add("clinicalMeasurement", m) } }
    }

    private fun type(s: JsonObject): String = s["taskType"]?.takeIf { !it.isJsonNull }?.asString
        ?: s.arr("actions")?.firstOrNull()?.asJsonObject?.str("code")
        ?: typed.firstOrNull { s.arr(it.first)?.size() ?: 0 > 0 }?.second?.removeSuffix("Action")?.let { if (it == "exerciseTherapy") "physio" else camelToSnake(it) }
        ?: "misc"

    private fun camelToSnake(s: String) = s.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()

    fun createSchedules(c: ApiServer.Call): MockResponse {
        val data = c.body.asJsonObject["data"]
        val input = if (data.isJsonArray) data.asJsonArray.map { it.asJsonObject } else listOf(data.asJsonObject)
        val saved = input.map { s ->
            if (s["intervalUnit"]?.takeIf { !it.isJsonNull }?.asString !in listOf(null, "days", "weeks", "months", "years", "once", "asNeeded"))
                return api.fail(400, "Unknown interval ${s["intervalUnit"]}")
            val id = UUID.randomUUID().toString()
            val item = s.deepCopy().apply {
                addProperty("scheduleId", id); addProperty("userId", c.userId)
                if (this["startDate"]?.isJsonNull != false) addProperty("startDate", c.today.toString())
                arr("actions")?.forEach { a -> a.asJsonObject.apply { if (this["actionId"]?.isJsonNull != false) addProperty("actionId", UUID.randomUUID().toString()) } }
                for ((list, _, idField) in typed) arr(list)?.forEach { a ->
                    a.asJsonObject.apply { if (this[idField]?.isJsonNull != false) addProperty(idField, UUID.randomUUID().toString()) }
                }
                remove("updateOperations")
            }
            api.col("schedules")[id] = item
            item
        }
        return api.ok(array(saved.map { scheduleOut(it) }))
    }

    /**
     * Plain fields replace the schedule's; a typed list (or "actions") given as operations
     * {op add|modify|remove, path: item id, value} edits that list item by item.
     */
    fun updateSchedule(c: ApiServer.Call, id: String): MockResponse {
        val s = schedule(c.userId, id) ?: return api.notFound("Schedule")
        for ((key, value) in c.data.entrySet()) {
            if (key in listOf("scheduleId", "userId") || value.isJsonNull) continue
            val idField = if (key == "actions") "actionId" else typed.firstOrNull { it.first == key }?.third
            if (idField != null && value.isJsonArray && value.asJsonArray.any { it.isJsonObject && it.asJsonObject.has("op") }) {
                val list = s.arr(key) ?: JsonArray().also { s.add(key, it) }
                for (op in value.asJsonArray.map { it.asJsonObject }) {
                    val path = op["path"]?.takeIf { !it.isJsonNull }?.asString
                    val target = list.map { it.asJsonObject }.firstOrNull { path != null && it[idField]?.asString == path }
                    val v = op["value"]?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
                    when (op["op"].asString) {
                        "add" -> v?.let { it.addProperty(idField, UUID.randomUUID().toString()); list.add(it) }
                        "modify" -> if (target != null && v != null) {
                            v.entrySet().filter { !it.value.isJsonNull }.forEach { (k, x) -> target.add(k, x) }
                        } else if (v != null && list.size() <= 1) {
                            // an action without an id replaces the schedule's single action
                            while (list.size() > 0) list.remove(0)
                            v.addProperty(idField, path ?: UUID.randomUUID().toString()); list.add(v)
                        }
                        "remove" -> target?.let { list.remove(it) }
                    }
                }
            } else {
                s.add(key, value)
            }
        }
        s.addProperty("updateDate", c.data["updateDate"]?.takeIf { !it.isJsonNull }?.asString ?: c.today.toString())
        // tasks not yet acted on follow the schedule's new form
        api.col("tasks").values.removeIf { it.str("scheduleId") == id && it["status"].asString != "complete" && !LocalDate.parse(it["date"].asString).isBefore(c.today) }
        return api.ok(scheduleOut(s))
    }

    /** Ends the schedule from updateDate on: its later tasks go, the earlier ones stay in the history. */
    fun deleteSchedule(c: ApiServer.Call, id: String): MockResponse {
        val s = schedule(c.userId, id) ?: return api.notFound("Schedule")
        val from = c.q("updateDate")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: c.today
        s.addProperty("endDate", from.toString())
        api.col("tasks").values.removeIf { it.str("scheduleId") == id && !LocalDate.parse(it["date"].asString).isBefore(from) }
        return MockResponse().setResponseCode(204)
    }

    private fun covers(s: JsonObject, date: LocalDate): Boolean {
        s["endDate"]?.let { if (!date.isBefore(LocalDate.parse(it.asString))) return false }
        val start = s["startDate"]?.takeIf { !it.isJsonNull }?.let { LocalDate.parse(it.asString.take(10)) } ?: return false
        if (date.isBefore(start)) return false
        val n = (s["intervalValue"]?.takeIf { !it.isJsonNull }?.asInt ?: 1).coerceAtLeast(1)
        return when (s["intervalUnit"]?.takeIf { !it.isJsonNull }?.asString ?: "days") {
            "days" -> ChronoUnit.DAYS.between(start, date) % n == 0L
            "weeks" -> ChronoUnit.DAYS.between(start, date) % (7L * n) == 0L
            "months" -> date.dayOfMonth == start.dayOfMonth && ChronoUnit.MONTHS.between(start, date) % n == 0L
            "years" -> date.dayOfMonth == start.dayOfMonth && date.month == start.month && ChronoUnit.YEARS.between(start, date) % n == 0L
            "once" -> date == start
            else -> false  // asNeeded: only the tasks the user creates
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tasks

    private fun taskId(scheduleId: String, date: LocalDate) = "${scheduleId}_$date"

    private fun make(s: JsonObject, date: LocalDate, c: ApiServer.Call): JsonObject {
        val out = scheduleOut(s)
        val id = taskId(s["scheduleId"].asString, date)
        val type = type(s)
        val generic = out.arr("actions")?.map { it.asJsonObject } ?: emptyList()
        val typedLists = typed.mapNotNull { (list, field, idField) -> out.arr(list)?.takeIf { it.size() > 0 }?.let { Triple(field, idField, it) } }
        val count = maxOf(generic.size, typedLists.maxOfOrNull { it.third.size() } ?: 0)
        val taskActions = JsonArray()
        for (i in 0 until count) {
            val ta = JsonObject()
            var action = generic.getOrNull(i)?.deepCopy()
            for ((field, idField, list) in typedLists) {
                if (i >= list.size()) continue
                val t = list.get(i).asJsonObject
                ta.add(field, t)
                if (action == null) action = t.deepCopy().apply {
                    add("actionId", t[idField]); addProperty("code", type)
                    if (this["icon"]?.isJsonObject == false) remove("icon")  // a typed action's icon is a URL, the generic one an icon record
                }
            }
            action?.addProperty("scheduleId", s["scheduleId"].asString)
            if (action?.has("code") == false) action.addProperty("code", type)
            ta.addProperty("taskActionId", "$id.$i"); ta.add("action", action); ta.add("actionId", action?.get("actionId"))
            ta.addProperty("taskId", id); ta.add("token", null)
            taskActions.add(ta)
        }
        val window = api.memberships(c.userId).firstNotNullOfOrNull { m ->
            api.col("groups")[m["groupId"].asString]?.obj("configuration")?.obj("task")
                ?.obj("timeWindow")?.get(type)?.asInt
        } ?: 0
        val firstAction = taskActions.firstOrNull()?.asJsonObject?.obj("action")
        return JsonObject().apply {
            addProperty("taskId", id); addProperty("scheduleId", s["scheduleId"].asString)
            addProperty("dayOfWeek", date.dayOfWeek.name); addProperty("status", "available")
            addProperty("type", type); add("time", s["startTime"]); addProperty("date", date.toString())
            addProperty("userId", c.userId); add("resultId", null); add("token", null); add("taskActions", taskActions)
            add("name", s["name"]); add("iconUrl", s["iconUrl"] ?: firstAction?.obj("icon")?.get("url3x"))
            add("buttonText", s["buttonText"]); addProperty("timeWindow", window); add("taskOperations", JsonArray())
            addProperty("asNeeded", false); addProperty("tutorial", false); add("content", s["content"]); add("order", s["order"])
            addProperty("reminderOffset", s["reminderOffset"]?.takeIf { !it.isJsonNull }?.asInt ?: 0)
            addProperty("resultPossible", api.can(c.userId, "canWinPrizes"))
        }
    }

    /** Status as of today: a day that is over leaves its unfinished tasks incomplete; later days are not yet open. */
    private fun withStatus(t: JsonObject, c: ApiServer.Call): JsonObject {
        val date = LocalDate.parse(t["date"].asString)
        if (t["status"].asString == "available") {
            if (date.isBefore(c.today)) t.addProperty("status", "incomplete")
            if (date.isAfter(c.today)) t.addProperty("status", "unavailable")
        }
        return t
    }

    /** A member who has not finished the tutorial gets its steps as today's tasks: misc cards that link to each step. */
    private fun tutorialTasks(c: ApiServer.Call) {
        if (api.user(c.userId)["hasCompletedTutorial"]?.asBoolean == true) return
        for ((order, step) in listOf("welcome", "addTask", "enableNotifications", "showRewards").withIndex()) {
            val actionId = "tutorial-$step"
            val id = "$actionId-${c.userId}_${c.today}"
            if (api.col("tasks").containsKey(id)) continue
            val action = JsonObject().apply {
                addProperty("actionId", actionId); addProperty("code", "misc"); addProperty("url", "today:tutorial:$step")
                addProperty("goal", "tutorial:$step")
            }
            val taskAction = JsonObject().apply {
                addProperty("taskActionId", "$id.0"); add("action", action); addProperty("actionId", actionId); addProperty("taskId", id)
            }
            api.col("tasks")[id] = JsonObject().apply {
                addProperty("taskId", id); addProperty("dayOfWeek", c.today.dayOfWeek.name); addProperty("status", "available")
                addProperty("type", "misc"); addProperty("date", c.today.toString()); addProperty("userId", c.userId)
                add("taskActions", JsonArray().apply { add(taskAction) }); add("taskOperations", JsonArray())
                addProperty("tutorial", true); addProperty("order", order)
            }
        }
    }

    /** Every task of the user between two dates (inclusive), stored or made from schedules. */
    fun between(c: ApiServer.Call, from: LocalDate, to: LocalDate): List<JsonObject> {
        if (!c.today.isBefore(from) && !c.today.isAfter(to)) tutorialTasks(c)
        val stored = api.mine("tasks", c.userId)
        val out = ArrayList<JsonObject>()
        var d = from
        while (!d.isAfter(to)) {
            val day = d
            for (s in api.mine("schedules", c.userId)) {
                if (!covers(s, day)) continue
                val id = taskId(s["scheduleId"].asString, day)
                out.add(api.col("tasks")[id]?.deepCopy() ?: withStatus(make(s, day, c), c))
            }
            stored.filter { it["date"].asString == day.toString() && !out.any { o -> o["taskId"] == it["taskId"] } }.forEach { out.add(it.deepCopy()) }
            d = d.plusDays(1)
        }
        return out.sortedWith(compareBy({ it["date"].asString }, { it["time"]?.takeIf { t -> !t.isJsonNull }?.asString ?: "99" }))
    }

    fun title(t: JsonObject): String = t["name"]?.takeIf { !it.isJsonNull }?.asString
        ?: t.arr("taskActions")!!.mapNotNull { ta ->
            ta.asJsonObject.obj("action")?.let { a ->
                a.obj("medication")?.str("tpterm") ?: a.obj("clinicalMeasurement")?.str("name")
                ?: a["title"]?.takeIf { !it.isJsonNull }?.asString
            }
        }.joinToString().ifEmpty { t["type"].asString }

    /** date, or fromDate..toDate, or dateSpan (the Monday-to-Sunday week of the date); optional type list. */
    fun list(c: ApiServer.Call): MockResponse {
        val date = c.q("date")?.let { LocalDate.parse(it) }
        var from = c.q("fromDate")?.let { LocalDate.parse(it) } ?: date ?: c.today
        var to = c.q("toDate")?.let { LocalDate.parse(it) } ?: date ?: from
        if (c.q("dateSpan") != null) {
            from = (date ?: c.today).with(DayOfWeek.MONDAY); to = from.plusDays(6)
        }
        if (ChronoUnit.DAYS.between(from, to) > 400) return api.fail(400, "The date range is too long.")
        val types = c.url.queryParameterValues("type").filterNotNull().toSet()
        val forbidden = api.seed.arr("tasksForbidden")!!.map { it.asString }.toSet()
        return api.ok(array(between(c, from, to).filter { (types.isEmpty() || it["type"].asString in types) && it["type"].asString !in forbidden }))
    }

    private fun find(c: ApiServer.Call, id: String): JsonObject? {
        api.col("tasks")[id]?.let { return if (it["userId"].asString == c.userId) it else null }
        val scheduleId = id.substringBeforeLast('_', "")
        val date = runCatching { LocalDate.parse(id.substringAfterLast('_')) }.getOrNull() ?: return null
        val s = api.col("schedules")[scheduleId]?.takeIf { it["userId"].asString == c.userId && covers(it, date) } ?: return null
        return withStatus(make(s, date, c), c)
    }

    /**
     * {taskActions: [{op, path: taskActionId or actionId, value: {token}}]} sets the token of each
     * named action, {taskId, token} (a medication taken/not taken) that of every action. A task is
     * complete when every action has a token that is not "not completed"; it is then rewarded once.
     */
    fun complete(c: ApiServer.Call, id: String): MockResponse {
        val task = find(c, id) ?: return api.notFound("Task")
        if (task["status"].asString == "unavailable") return api.fail(400, "This task is not available yet.")
        val actions = task.arr("taskActions")!!.map { it.asJsonObject }
        val d = c.data
        val ops = d.arr("taskActions")?.map { it.asJsonObject } ?: emptyList()
        if (ops.isEmpty() && d["token"]?.isJsonObject != true) return api.fail(400, "Nothing to complete.")
        for (op in ops) {
            val path = op["path"]?.takeIf { !it.isJsonNull }?.asString
            val token = op["value"]?.asJsonObject?.get("token")?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val targets = actions.filter { a ->
                path != null && (a.str("taskActionId") == path || a["actionId"]?.takeIf { !it.isJsonNull }?.asString == path ||
                    a.obj("action")?.str("actionId") == path)
            }.ifEmpty { if (actions.size == 1) actions else emptyList() }
            if (targets.isEmpty()) return api.fail(400, "Unknown task action $path")
            targets.forEach { it.add("token", stamped(token)) }
            task.add("token", stamped(token))
        }
        d["token"]?.takeIf { it.isJsonObject }?.let { token -> actions.forEach { it.add("token", stamped(token.asJsonObject)) }; task.add("token", stamped(token.asJsonObject)) }
        val wasComplete = task["status"].asString == "complete"
        val tokens = actions.map { it["token"] }
        if (tokens.all { it != null && it.isJsonObject }) {
            val done = tokens.all { it.asJsonObject["complete"]?.takeIf { x -> !x.isJsonNull }?.asBoolean ?: true }
            task.addProperty("status", if (done) "complete" else "incomplete")
        }
        api.col("tasks")[id] = task
        if (!wasComplete && task["status"].asString == "complete") reward(c, task)
        return api.ok(api.col("tasks")[id])
    }

    private fun stamped(token: JsonObject) = token.deepCopy().apply { if (this["completedAt"]?.isJsonNull != false) addProperty("completedAt", stamp(Date())) }

    /** Hearts and points per completed task; a day whose care tasks are all done earns a game (a daily result). */
    private fun reward(c: ApiServer.Call, task: JsonObject) {
        val rules = api.seed.obj("rules")!!
        val account = api.account(c.userId)
        account.addProperty("heartBalance", account["heartBalance"].asInt + rules["heartsPerTask"].asInt)
        Rewards(api).earn(c.userId, rules["pointsPerTask"].asInt)
        if (task["type"].asString in gameTypes || !api.can(c.userId, "canPlayGames")) return
        val date = LocalDate.parse(task["date"].asString)
        val day = between(c, date, date).filter { it["type"].asString !in gameTypes }
        if (day.any { it["status"].asString != "complete" }) return
        if (api.mine("results", c.userId).any { it["date"].asString == date.toString() && it["type"].asString == "DAILY" }) return
        val result = Rewards(api).newDailyResult(c.userId, date, LocalTime.now(c.zone))
        for (t in day) {
            val stored = api.col("tasks")[t["taskId"].asString] ?: t.also { api.col("tasks")[it["taskId"].asString] = it }
            stored.addProperty("resultId", result["resultId"].asString)
        }
    }

    /** An as-needed task done now (CreateTaskRequest): complete at once when performNow. */
    fun create(c: ApiServer.Call): MockResponse {
        val d = c.data
        val type = d.str("taskType") ?: return api.fail(400, "taskType is required")
        val date = d.str("date") ?: c.today.toString()
        val id = UUID.randomUUID().toString()
        val actions = (d.arr("taskActions") ?: JsonArray()).mapIndexed { i, ta ->
            ta.asJsonObject.deepCopy().apply {
                addProperty("taskActionId", "$id.$i"); addProperty("taskId", id)
                val source = this["actionId"]?.takeIf { !it.isJsonNull }?.asString
                val action = source?.let { aid -> api.mine("schedules", c.userId).firstNotNullOfOrNull { s ->
                    scheduleOut(s).arr("actions")?.map { it.asJsonObject }?.firstOrNull { it.str("actionId") == aid } } }
                if (action != null) add("action", action)
            }
        }
        val performNow = d.bool("performNow") ?: false
        val task = JsonObject().apply {
            addProperty("taskId", id); addProperty("dayOfWeek", LocalDate.parse(date).dayOfWeek.name)
            addProperty("status", if (performNow) "complete" else "available"); addProperty("type", type)
            add("time", d["timeOfDay"]); addProperty("date", date); addProperty("userId", c.userId)
            add("resultId", null); add("token", actions.firstOrNull()?.get("token")); add("taskActions", array(actions))
            addProperty("timeWindow", 0); add("taskOperations", JsonArray()); addProperty("asNeeded", true)
            addProperty("tutorial", false); addProperty("reminderOffset", 0); addProperty("resultPossible", false)
        }
        api.col("tasks")[id] = task
        if (performNow) reward(c, task)
        return api.ok(task)
    }

    /** Photo-verified medication doses (ParticipationModel) over an optional fromDate..toDate. */
    fun participations(c: ApiServer.Call): MockResponse {
        val from = c.q("fromDate")?.let { LocalDate.parse(it) } ?: c.today.minusDays(6)
        val to = c.q("toDate")?.let { LocalDate.parse(it) } ?: c.today
        val list = between(c, from, to).filter { it["type"].asString == "medication" }.flatMap { t ->
            t.arr("taskActions")!!.map { it.asJsonObject }.filter { it["token"]?.isJsonObject == true }.map { ta ->
                val token = ta.obj("token")!!
                val photo = token["photoId"]?.takeIf { !it.isJsonNull }?.asString
                JsonObject().apply {
                    addProperty("participationId", ta["taskActionId"].asString)
                    addProperty("status", when { token.bool("complete") == false -> "NOT_COMPLETED_MANUAL"; photo != null -> "COMPLETED_PHOTO"; else -> "COMPLETED_MANUAL" })
                    addProperty("photoId", photo ?: "")
                    add("calendarInstance", JsonObject().apply {
                        addProperty("displayTime", t["time"]?.takeIf { !it.isJsonNull }?.asString ?: ""); addProperty("displayDate", t["date"].asString)
                        add("action", ta["action"]); addProperty("name", title(t)); addProperty("dayOfWeek", t["dayOfWeek"].asString)
                        addProperty("scheduleId", t.str("scheduleId") ?: "")
                    })
                }
            }
        }
        return api.ok(array(list))
    }
}

private fun JsonArray.firstOrNull(): JsonElement? = if (size() > 0) get(0) else null
