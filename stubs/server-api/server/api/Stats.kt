// Part of the stand-in for the app's REST backend (see ApiServer): the user's statistics (UserStatistics:
// streaks, level, leaderboard ranks, prize counts, task adherence by date, task and weekday) worked out
// from the tasks, account and results held, and the leaderboards (the user among the other players of
// account.json, ranked by points or by streak).
package server.api

import com.google.gson.JsonObject
import server.api.ApiServer.Companion.array
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID

class Stats(private val api: ApiServer) {

    private val gameTypes = setOf("bonus", "daily", "weekly")

    private fun careTasks(c: ApiServer.Call, from: LocalDate, to: LocalDate, type: String? = null) =
        api.tasks.between(c, from, minOf(to, c.today)).filter { it["type"].asString !in gameTypes && (type == null || it["type"].asString == type) }

    /** Days with tasks, each true when every task was done. */
    private fun days(c: ApiServer.Call, to: LocalDate): List<Pair<LocalDate, Boolean>> =
        careTasks(c, to.minusDays(364), to).groupBy { LocalDate.parse(it["date"].asString) }.toSortedMap()
            .map { (d, ts) -> d to ts.all { it["status"].asString == "complete" } }

    fun currentStreak(c: ApiServer.Call, to: LocalDate = c.today): Int {
        var list = days(c, to)
        if (list.lastOrNull()?.let { it.first == c.today && !it.second } == true) list = list.dropLast(1)  // today is not over
        return list.reversed().takeWhile { it.second }.size
    }

    private fun longest(list: List<Pair<LocalDate, Boolean>>, value: Boolean): Int {
        var best = 0; var run = 0
        for ((_, ok) in list) { run = if (ok == value) run + 1 else 0; best = maxOf(best, run) }
        return best
    }

    private fun rate(ts: List<JsonObject>) = if (ts.isEmpty()) 0f else ts.count { it["status"].asString == "complete" }.toFloat() / ts.size

    private fun entry(display: String, value: Float) = JsonObject().apply { addProperty("display", display); addProperty("value", value) }

    /** Query: toDate, fromIntervalUnit (days|weeks), fromIntervalValue, groupByUnit, taskType. */
    fun statistics(c: ApiServer.Call): JsonObject {
        val to = c.q("toDate")?.let { LocalDate.parse(it) } ?: c.today
        val n = c.q("fromIntervalValue")?.toLongOrNull() ?: 7
        val from = if (c.q("fromIntervalUnit") == "weeks") to.minusWeeks(n).plusDays(1) else to.minusDays(n - 1)
        val tasks = careTasks(c, from, to, c.q("taskType"))
        val byWeek = c.q("groupByUnit") == "weeks"
        val date = JsonObject()
        tasks.groupBy { LocalDate.parse(it["date"].asString).let { d -> if (byWeek) d.minusDays(d.dayOfWeek.value - 1L) else d } }.toSortedMap()
            .forEach { (d, ts) -> date.add(d.toString(), JsonObject().apply { add("all", entry("All", rate(ts))) }) }
        val totals = JsonObject().apply {
            add("all", entry("All", rate(tasks)))
            tasks.groupBy { api.tasks.title(it) }.forEach { (title, ts) -> add(title, entry(title, rate(ts))) }
        }
        val days = JsonObject()
        tasks.groupBy { LocalDate.parse(it["date"].asString).dayOfWeek }.toSortedMap().forEach { (d, ts) ->
            days.add(d.name.lowercase(), entry(d.getDisplayName(TextStyle.FULL, Locale.ENGLISH), rate(ts)))
        }
        val history = days(c, to)
        val account = api.account(c.userId)
        val level = api.currentLevel(account["goldReceived"].asInt)
        val streak = currentStreak(c, to)
        val userLevel = api.mine("userLevels", c.userId).lastOrNull { it["levelId"].asString == level["levelId"].asString }
            ?: JsonObject().apply {
                val id = UUID.randomUUID().toString()
                addProperty("userLevelId", id); addProperty("seen", true); addProperty("userId", c.userId)
                addProperty("levelId", level["levelId"].asString); add("resultId", null)
                api.col("userLevels")[id] = this
            }
        val prizes = Rewards(api).prizeInstances(c.userId)
        val counts = JsonObject().apply {
            for (s in listOf("declined", "readyToUse", "needsDetail", "pendingApproval", "sent", "archived"))
                addProperty(s, prizes.count { it.str("clientStatus") == s })
            addProperty("readyToClaim", Rewards(api).readyToClaim(c.userId))  // prizes with value left to claim, as the app lists them
            addProperty("totalWon", prizes.count { it.str("clientStatus") == "readyToClaim" })
        }
        return JsonObject().apply {
            add("streak", JsonObject().apply {
                add("statistics", JsonObject().apply {
                    addProperty("currentDaysCompliantStreak", streak)
                    addProperty("longestDaysCompliantStreak", longest(history, true))
                    addProperty("longestDaysMissedStreak", longest(history, false))
                })
            })
            add("userLevel", api.userLevelOut(userLevel))
            add("nextLevel", api.levels().firstOrNull { it["level"].asInt > level["level"].asInt })
            add("leaderboard", JsonObject().apply {
                add("points", rankOf(c, "points")); add("streak", rankOf(c, "streak"))
                add("pointsPrevious", null); add("streakPrevious", null)
            })
            add("prizeInstance", JsonObject().apply { add("statistics", counts) })
            add("task", JsonObject().apply {
                add("statistics", JsonObject().apply { add("date", date); add("totals", totals); add("days", days) })
            })
        }
    }

    private fun rankOf(c: ApiServer.Call, type: String): JsonObject {
        val entries = ranked(c, type, null)
        val me = entries.first { it["userId"].asString == c.userId }
        return JsonObject().apply { addProperty("id", "$type-${c.userId}"); add("score", me["score"]); add("rank", me["rank"]) }
    }

    /** The user and the other players, ranked by score (ties share a rank). */
    private fun ranked(c: ApiServer.Call, type: String, level: Int?): List<JsonObject> {
        val user = api.user(c.userId)
        val points = api.account(c.userId)["goldReceived"].asInt  // the app's points
        val me = JsonObject().apply {
            addProperty("userId", c.userId); add("username", user["username"]); addProperty("points", points)
            addProperty("streak", currentStreak(c)); addProperty("level", api.currentLevel(points)["level"].asInt)
        }
        val players = (api.col("leaderboardPeers").values + me).filter { level == null || it.int("level") == level }
        val sorted = players.sortedByDescending { it[type].asInt }
        return sorted.map { p ->
            val score = p[type].asInt
            JsonObject().apply {
                addProperty("leaderboardEntryId", "$type-${p["userId"].asString}")
                addProperty("rank", 1 + sorted.count { it[type].asInt > score })
                addProperty("points", p["points"].asInt); addProperty("streak", p["streak"].asInt); addProperty("score", score)
                addProperty("userId", p["userId"].asString)
                add("user", JsonObject().apply {
                    addProperty("userId", p["userId"].asString); add("username", p["username"])
                    addProperty("firstName", ""); addProperty("lastName", ""); add("photoId", p["photoId"])
                })
            }
        }
    }

    /** Query: type (points|streak), userId (a window of entryBuffer around that player), offset, limit, level. */
    fun leaderboards(c: ApiServer.Call): com.google.gson.JsonArray {
        val type = c.q("type")?.takeIf { it == "streak" } ?: "points"
        var list = ranked(c, type, c.q("level")?.toIntOrNull())
        c.q("userId")?.let { who ->
            val id = if (who == "me") c.userId else who
            val at = list.indexOfFirst { it["userId"].asString == id }
            val buffer = c.q("entryBuffer")?.toIntOrNull() ?: 25
            if (at >= 0) list = list.subList(maxOf(0, at - buffer), minOf(list.size, at + buffer + 1))
        }
        val offset = c.q("offset")?.toIntOrNull() ?: 0
        val limit = c.q("limit")?.toIntOrNull() ?: list.size
        list = list.drop(offset).take(limit)
        return array(listOf(JsonObject().apply {
            addProperty("leaderboardId", "$type-weekly"); addProperty("type", type); add("list", array(list))
        }))
    }
}
