// Part of the stand-in for the app's REST backend (see ApiServer): schedules and the tasks they give.
// A schedule (ScheduleModel: startDate, startTime, intervalUnit days|weeks|months|years|once|asNeeded,
// intervalValue, the generic "actions" and typed action lists) covers a date when the date falls on its
// interval from the start date; each covered date gives one task (TaskModel) whose task actions pair the
// schedule's actions with their typed actions (a physio exercise one per set). Tasks are made on request and
// stored once the app completes them (or creates one, e.g. an as-needed medication), so completions are read
// back. Each day also has its daily heart and, for members who can have one, its bonus task (gameTasks).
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

    /** A typed action list of a schedule, the TaskActionModel field each item becomes, its id field and the task type it gives. */
    private class Typed(val list: String, val field: String, val id: String, val type: String)

    private val typed = listOf(
        Typed("medicationActions", "medicationAction", "medicationActionId", "medication"),
        Typed("healthActions", "healthAction", "healthActionId", "health"),
        Typed("bookingActions", "bookingAction", "bookingActionId", "booking"),
        Typed("appointmentActions", "appointmentAction", "appointmentActionId", "appointment"),
        Typed("detailSupplementActions", "detailSupplementAction", "detailSupplementActionId", "detail_supplement"),
        Typed("freeTextActions", "freeTextAction", "freeTextActionId", "misc"),
        Typed("scriptActions", "scriptAction", "scriptActionId", "script"),
        Typed("exerciseTherapies", "exerciseTherapy", "exerciseTherapyId", "physio"),
        Typed("activityActions", "activityAction", "activityActionId", "activity"),
        Typed("measurementActions", "measurementAction", "measurementActionId", "measurement"),
        Typed("surveyActions", "surveyAction", "surveyActionId", "misc"),  // the app shows a misc task with a survey as a survey card
        Typed("funFactActions", "funFactAction", "funFactActionId", "fun_fact"),
        Typed("legalConsentActions", "legalConsentAction", "legalConsentActionId", "legal_consent"),
    )

    /** The care tasks that make a full day (the app's TaskType.isHealth): when all are done the daily heart is won. */
    private val healthTypes = setOf("health", "booking", "appointment", "measurement", "medication", "activity", "physio", "script")

    // ---------------------------------------------------------------------------------------------
    // Schedules

    /** The user's own schedules; those the program sets ("program": true) give tasks but are not listed. */
    fun schedules(userId: String) = api.mine("schedules", userId).filter { !it.has("endDate") && it.bool("program") != true }

    fun schedule(userId: String, id: String) = api.col("schedules")[id]?.takeIf { it["userId"].asString == userId && !it.has("endDate") }

    /** The typed list a schedule holds (the app reads it), if any. */
    private fun typedOf(s: JsonObject) = typed.firstOrNull { (s.arr(it.list)?.size() ?: 0) > 0 }

    /** As the app reads a schedule: its typed actions filled in, and the generic actions made from them. */
    fun scheduleOut(s: JsonObject): JsonObject = s.deepCopy().apply {
        remove("userId"); remove("program")
        val t = typedOf(this)
        if (t != null) {
            arr(t.list)!!.forEach { it.asJsonObject.addProperty("code", t.type); expand(it.asJsonObject, false) }
            add("actions", array(arr(t.list)!!.map { a -> generic(a.asJsonObject, t) }))
            addProperty("taskType", t.type)
        }
        arr("actions")?.forEach { expand(it.asJsonObject, true) }
    }

    /** The generic action (ActionModel) of a typed one: same id, the task type as code, its fields under the generic names. */
    private fun generic(a: JsonObject, t: Typed) = a.deepCopy().apply {
        add("actionId", a[t.id]); addProperty("code", t.type); remove("icon")
        a.str("displayName")?.let { addProperty("title", it) }
        a.obj("medication")?.takeIf { t.type == "script" }?.let { add("title", it["tpterm"]) }
        a.obj("groupMemberDetailSupplement")?.let { add("title", it["name"]) }
        a["repetitionCountGoal"]?.let { add("dosageAmount", it) }
        a["launchUrl"]?.let { add("url", it) }
        a["goalEventName"]?.let { add("goal", it) }
        a.str("notes")?.let { addProperty("description", it) }
    }

    /** Fills in what an action names by id: medication and icon, measurement, survey, fun fact, legal document, supplement, service name. */
    private fun expand(a: JsonObject, generic: Boolean) {
        a["medicationId"]?.takeIf { !it.isJsonNull }?.let { api.col("medications")[it.asString]?.let { m -> a.add("medication", m) } }
        a["medicationIconId"]?.takeIf { !it.isJsonNull }?.let {
            api.col("medicationIcons")[it.asString]?.let { i -> a.add("medicationIcon", i); if (generic) a.add("icon", i) }
        }
        val ucm = a.str("userClinicalMeasurementId")?.let { api.col("userClinicalMeasurements")[it] }
        if (ucm != null && a.str("clinicalMeasurementId") == null) a.add("clinicalMeasurementId", ucm["clinicalMeasurementId"])
        a["clinicalMeasurementId"]?.takeIf { !it.isJsonNull }?.let { api.col("clinicalMeasurements")[it.asString]?.let { m -> a.add("clinicalMeasurement", m) } }
        if (ucm != null && generic) a.add("measurement", api.userMeasurementOut(ucm, 1))
        a.str("surveyId")?.let { api.col("surveys")[it]?.let { v -> a.add("survey", v) } }
        a.str("funFactId")?.let { api.col("funFacts")[it]?.let { v -> a.add("funFact", v) } }
        a.str("legalConsentId")?.let { api.col("legalConsents")[it]?.let { v -> a.add("legalConsent", v) } }
        a.str("groupMemberDetailSupplementId")?.let { api.supplementDef(it)?.let { v -> a.add("groupMemberDetailSupplement", v) } }
        if (a.str("subCode") != null && a.str("displayName") == null) api.seed.obj("clientConfig")!!.obj("actions")!!.obj("codes")!!.obj("booking")!!
            .arr("list")!!.map { it.asJsonObject }.firstOrNull { it.str("code") == a.str("subCode") }?.let { a.add("displayName", it["display"]) }
    }

    private fun type(s: JsonObject): String = s["taskType"]?.takeIf { !it.isJsonNull }?.asString
        ?: typedOf(s)?.type ?: s.arr("actions")?.firstOrNull()?.asJsonObject?.str("code") ?: "misc"

    fun createSchedules(c: ApiServer.Call): MockResponse {
        val data = c.body.asJsonObject["data"]
        val input = if (data.isJsonArray) data.asJsonArray.map { it.asJsonObject } else listOf(data.asJsonObject)
        val saved = input.map { s ->
            if (s["intervalUnit"]?.takeIf { !it.isJsonNull }?.asString !in listOf(null, "days", "weeks", "months", "years", "once", "asNeeded"))
                return api.fail(400, "Unknown interval ${s["intervalUnit"]}")
            val id = UUID.randomUUID().toString()
            val item = s.deepCopy().apply {
                addProperty("scheduleId", id); addProperty("userId", c.userId); addProperty("taskType", type(this))
                if (this["startDate"]?.isJsonNull != false) addProperty("startDate", c.today.toString())
                if (str("intervalUnit") == "asNeeded") add("startTime", null)  // no time of day (the app sends the time it was added)
                arr("actions")?.forEach { a -> a.asJsonObject.apply { if (this["actionId"]?.isJsonNull != false) addProperty("actionId", UUID.randomUUID().toString()) } }
                for (t in typed) arr(t.list)?.forEach { a ->
                    a.asJsonObject.apply { if (this[t.id]?.isJsonNull != false) addProperty(t.id, UUID.randomUUID().toString()) }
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
            // operations sent under "actions" apply to the typed list the schedule holds (the app's ids are its ids)
            val t = if (key == "actions") typedOf(s) else typed.firstOrNull { it.list == key }
            val idField = t?.id ?: if (key == "actions") "actionId" else null
            if (idField != null && value.isJsonArray && value.asJsonArray.any { it.isJsonObject && it.asJsonObject.has("op") }) {
                val list = s.arr(t?.list ?: key) ?: JsonArray().also { s.add(t?.list ?: key, it) }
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
        val t = typedOf(out)
        val taskActions = JsonArray()
        out.arr("actions")?.forEachIndexed { i, a ->
            val item = t?.let { out.arr(it.list)!!.get(i).asJsonObject }
            // a physio exercise is done set by set: one task action per set, each naming the exercise
            repeat(if (t?.type == "physio") (item?.int("occurrenceCount") ?: 1).coerceAtLeast(1) else 1) {
                val action = a.asJsonObject.deepCopy().apply {
                    addProperty("scheduleId", s["scheduleId"].asString); if (!has("code")) addProperty("code", type)
                }
                taskActions.add(JsonObject().apply {
                    addProperty("taskActionId", "$id.${taskActions.size()}"); if (t != null) add(t.field, item)
                    add("action", action); add("actionId", action["actionId"]); addProperty("taskId", id); add("token", null)
                })
            }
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

    /** Each tutorial step's card text by the statuses that its card shows: to do (title, subtitle, button), then done (title, subtitle: a done card has no button). */
    private val tutorialContent = mapOf(
        "welcome" to mapOf(
            "available" to listOf("Welcome to TalveNo", "Let's set up the app together, one step at a time.", "Let's start"),
            "complete" to listOf("Welcome to TalveNo", "You have started setting up the app.")),
        "addTask" to mapOf(
            "available" to listOf("Add your first task", "Add a medication or another health task to your schedule.", "Add a task"),
            "complete" to listOf("Your first task is added", "You will find it in your schedule.")),
        "enableNotifications" to mapOf(
            "available" to listOf("Reminders on time", "Let the app remind you when a task is due.", "Enable"),
            "complete" to listOf("Reminders are on", "The app will remind you when a task is due.")),
        "showRewards" to mapOf(
            "available" to listOf("Your rewards", "See the rewards that your tasks can win.", "Show me"),
            "complete" to listOf("Rewards to win", "Complete your tasks to win them.")))

    /**
     * A member who has not finished the tutorial gets its steps as today's tasks: misc cards that link to each step, with their
     * text. The rewards step only for a member who can win prizes, as the linear tutorial leaves it out for the others.
     */
    private fun tutorialTasks(c: ApiServer.Call) {
        if (api.user(c.userId)["hasCompletedTutorial"]?.asBoolean == true) return
        val steps = tutorialContent.keys.filter { it != "showRewards" || api.can(c.userId, "canWinPrizes") }
        for ((order, step) in steps.withIndex()) {
            val actionId = "tutorial-$step"
            val id = "$actionId-${c.userId}_${c.today}"
            if (api.col("tasks").containsKey(id)) continue
            val action = JsonObject().apply {
                addProperty("actionId", actionId); addProperty("code", "misc"); addProperty("url", "talveno://app?screen=today:tutorial:$step")  // an in-app link, as MiscCardFragment routes them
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
                add("content", JsonObject().apply {
                    for ((status, text) in tutorialContent.getValue(step)) add(status, JsonObject().apply {
                        addProperty("title", text[0]); addProperty("subtitle", text[1]); text.getOrNull(2)?.let { addProperty("buttonText", it) }
                    })
                })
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
            out.addAll(gameTasks(c, day, out.filter { it["date"].asString == day.toString() }))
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
        if (task["type"].asString !in healthTypes || !api.can(c.userId, "canPlayGames")) return
        val date = LocalDate.parse(task["date"].asString)
        val day = between(c, date, date).filter { it["type"].asString in healthTypes }
        if (day.any { it["status"].asString != "complete" }) return
        if (dayResult(c.userId, date, "daily") != null) return
        val result = Rewards(api).newDailyResult(c.userId, date, LocalTime.now(c.zone))
        for (t in day) {
            val stored = api.col("tasks")[t["taskId"].asString] ?: t.also { api.col("tasks")[it["taskId"].asString] = it }
            stored.addProperty("resultId", result["resultId"].asString)
        }
        // the day's bonus opens with a game of its own
        if (api.can(c.userId, "canReceiveBonusTasks")) Rewards(api).newDailyResult(c.userId, date, LocalTime.now(c.zone)).addProperty("type", "bonus")
    }

    private fun dayResult(userId: String, date: LocalDate, type: String) =
        api.mine("results", userId).firstOrNull { it["date"].asString == date.toString() && it["type"].asString.equals(type, true) }

    /**
     * The day's heart (daily: complete once every care task of the day is) and bonus (where the member
     * can have one: open with its game once the day is complete, complete once that game is played).
     */
    private fun gameTasks(c: ApiServer.Call, date: LocalDate, dayTasks: List<JsonObject>): List<JsonObject> {
        val care = dayTasks.filter { it["type"].asString in healthTypes }
        val done = care.isNotEmpty() && care.all { it["status"].asString == "complete" }
        val open = if (date.isBefore(c.today)) "incomplete" else if (date.isAfter(c.today)) "unavailable" else "available"
        fun task(type: String, status: String, result: JsonObject?) = JsonObject().apply {
            addProperty("taskId", "$type-${c.userId}_$date"); addProperty("dayOfWeek", date.dayOfWeek.name); addProperty("status", status)
            addProperty("type", type); addProperty("date", date.toString()); addProperty("userId", c.userId)
            add("resultId", result?.get("resultId")); add("taskActions", JsonArray()); add("taskOperations", JsonArray())
            addProperty("timeWindow", 0); addProperty("tutorial", false); addProperty("reminderOffset", 0); addProperty("resultPossible", true)
        }
        val daily = task("daily", if (done) "complete" else open, dayResult(c.userId, date, "daily"))
        if (!api.can(c.userId, "canReceiveBonusTasks")) return listOf(daily)
        val bonus = dayResult(c.userId, date, "bonus")
        val status = when {
            bonus?.obj("gameInstance")?.bool("completed") == true -> "complete"
            bonus != null -> "available"
            else -> if (open == "incomplete") open else "unavailable"
        }
        return listOf(daily, task("bonus", status, bonus))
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
                // the schedule's action, generic and typed (the card reads the typed one), where the app sent none
                for (s in api.mine("schedules", c.userId).map { scheduleOut(it) }) {
                    val n = s.arr("actions")?.indexOfFirst { it.asJsonObject.str("actionId") == source } ?: -1
                    if (source == null || n < 0) continue
                    if (this["action"]?.isJsonNull != false) add("action", s.arr("actions")!![n])
                    typedOf(s)?.let { t -> if (this[t.field]?.isJsonNull != false) add(t.field, s.arr(t.list)!![n]) }
                }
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
