// Part of the stand-in for the app's REST backend (see ApiServer): results (ResultModel) with their game
// instances, gold vouchers and prize instances; prizes, group prizes unlocked with hearts, and claims.
// A day whose care tasks are all done earns a daily result holding a game; finishing the game pays its
// voucher into the account. Gold received is the member's points: reaching a level whose "result" is set
// earns a game that wins a prize (one the member chose in My hearts, else one of the level's). A won prize
// is ready to claim: its value is the prize's available balance; claiming an amount of it makes a result
// holding the claimed prize instance, which needs detail (an option, an address), waits for approval or
// is ready to use with its voucher (a PDF served under /api/prizes/{id}/voucher.pdf).
package server.api

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import server.api.ApiServer.Companion.array
import server.api.ApiServer.Companion.stamp
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.UUID

class Rewards(private val api: ApiServer) {

    fun newDailyResult(userId: String, date: LocalDate, time: LocalTime): JsonObject {
        val rules = api.seed.obj("rules")!!
        val games = api.col("games").values.toList()
        val themes = api.col("themes").values.toList()
        val game = games[date.dayOfYear % games.size]
        val theme = themes[date.dayOfYear % themes.size]
        val id = UUID.randomUUID().toString()
        val result = JsonObject().apply {
            addProperty("resultId", id); addProperty("userId", userId)
            add("gameInstance", JsonObject().apply {
                addProperty("gameInstanceId", UUID.randomUUID().toString()); addProperty("completed", false)
                addProperty("gameId", game["gameId"].asString); addProperty("themeId", theme["themeId"].asString)
            })
            add("prizeInstance", null)
            add("voucher", JsonObject().apply {
                addProperty("voucherId", UUID.randomUUID().toString()); addProperty("goldAmount", rules["goldPerGame"].asInt)
                addProperty("heartAmount", rules["heartsPerGame"].asInt); addProperty("claimed", false)
            })
            addProperty("status", "available"); addProperty("type", "daily")
            addProperty("time", time.format(DateTimeFormatter.ofPattern("HH:mm"))); addProperty("date", date.toString())
        }
        api.col("results")[id] = result
        return result
    }

    /** Gold earned (tasks, games) counts as points; a new level is recorded unseen, with its game when the level gives one. */
    fun earn(userId: String, gold: Int) {
        val account = api.account(userId)
        val before = api.currentLevel(account["goldReceived"].asInt)
        account.addProperty("goldReceived", account["goldReceived"].asInt + gold)
        account.addProperty("goldBalance", account["goldBalance"].asInt + gold)
        val after = api.account(userId).let { api.currentLevel(it["goldReceived"].asInt) }
        if (after["levelId"] == before["levelId"]) return
        val id = UUID.randomUUID().toString()
        api.col("userLevels")[id] = JsonObject().apply {
            addProperty("userLevelId", id); addProperty("seen", false); addProperty("userId", userId)
            addProperty("levelId", after["levelId"].asString)
            addProperty("resultId", if (after.bool("result") == true && api.can(userId, "canWinPrizes")) levelResult(userId, after) else null)
        }
    }

    /** A level's game, won: the first prize the member plays for (My hearts), else one of the level's, at its smallest denomination. */
    private fun levelResult(userId: String, level: JsonObject): String? {
        val chosen = api.mine("userPrizes", userId).filter { it.bool("enabled") == true }.mapNotNull { api.col("prizes")[it["prizeId"].asString] }
        val prize = (chosen + api.col("prizes").values.filter { it.str("levelId") == level["levelId"].asString }).firstOrNull() ?: return null
        val today = LocalDate.now()
        val result = newDailyResult(userId, today, LocalTime.now()).apply {
            add("voucher", null); addProperty("type", "basic")
            add("prizeInstance", JsonObject().apply {
                addProperty("prizeInstanceId", UUID.randomUUID().toString()); addProperty("prizeId", prize["prizeId"].asString)
                addProperty("userValue", prize.arr("denominations")?.minOfOrNull { it.asInt } ?: prize["retailValue"].asInt)
                addProperty("status", "PENDING_USER_INPUT"); addProperty("clientStatus", "readyToClaim"); add("outstandingFields", array(emptyList()))
                add("prizeVoucher", null); addProperty("deleted", false); addProperty("createdAt", stamp(Date()))
            })
        }
        return result["resultId"].asString
    }

    /** What is left to claim of a prize: the value won (ready to claim) less the value claimed. */
    private fun balance(prizeId: String, userId: String) = api.mine("results", userId).sumOf { r ->
        val pi = r["prizeInstance"]?.takeIf { it.isJsonObject }?.asJsonObject?.takeIf { it["prizeId"].asString == prizeId } ?: return@sumOf 0
        val value = pi.int("userValue") ?: 0
        if (pi.str("clientStatus") == "readyToClaim") value else if (r["gameInstance"]?.isJsonObject == true) 0 else -value
    }

    fun prizeOut(prize: JsonObject, userId: String) = prize.deepCopy().apply {
        addProperty("availableBalance", balance(prize["prizeId"].asString, userId))
    }

    /** The prizes with value left to claim (the app's "ready to claim"). */
    fun readyToClaim(userId: String) = api.col("prizes").keys.count { balance(it, userId) > 0 }

    private fun prizeInstanceOut(pi: JsonObject, resultId: String, userId: String) = pi.deepCopy().apply {
        addProperty("resultId", resultId)
        api.col("prizes")[pi["prizeId"].asString]?.let { add("prize", prizeOut(it, userId)) }
    }

    private fun resultOut(r: JsonObject): JsonObject = r.deepCopy().apply {
        remove("userId")
        obj("gameInstance")?.let { gi ->
            gi.add("game", api.col("games")[gi["gameId"].asString])
            gi.add("theme", api.col("themes")[gi["themeId"].asString])
            gi.add("possiblePrizes", array(api.col("prizes").values.filter { !it["needsProcessing"].asBoolean }.map { prizeOut(it, r["userId"].asString) }))
        }
        obj("prizeInstance")?.let { add("prizeInstance", prizeInstanceOut(it, r["resultId"].asString, r["userId"].asString)) }
    }

    /** Filters: date, prizeInstance=true (only results with a prize), prizeStatus ("x" or "not|x"), clientPrizeStatus. */
    fun results(c: ApiServer.Call): MockResponse {
        val prizeStatus = c.q("prizeStatus")
        val list = api.mine("results", c.userId).filter { r ->
            val pi = r["prizeInstance"]?.takeIf { it.isJsonObject }?.asJsonObject
            (c.q("date")?.let { r["date"].asString == it } ?: true) &&
                (c.q("prizeInstance") != "true" || (pi != null && !pi["deleted"].asBoolean)) &&
                (prizeStatus == null || pi != null && pi["status"].asString.lowercase().let { s ->
                    if (prizeStatus.startsWith("not|")) s != prizeStatus.removePrefix("not|") else s == prizeStatus.lowercase()
                }) &&
                (c.q("clientPrizeStatus")?.let { pi?.str("clientStatus") == it } ?: true)
        }
        return api.ok(array(list.sortedByDescending { it["date"].asString + it["time"].asString }.map { resultOut(it) }))
    }

    fun result(c: ApiServer.Call, id: String): MockResponse =
        api.col("results")[id]?.takeIf { it["userId"].asString == c.userId }?.let { api.ok(resultOut(it)) } ?: api.notFound("Result")

    /** {gameInstance: {completed: true}}, {prizeInstance: {deleted: true}} or {prizeInstance: {claimed, addressId, prizeOptionId}}. */
    fun updateResult(c: ApiServer.Call, id: String): MockResponse {
        val r = api.col("results")[id]?.takeIf { it["userId"].asString == c.userId } ?: return api.notFound("Result")
        val d = c.data
        d.obj("gameInstance")?.let { g ->
            val gi = r.obj("gameInstance") ?: return api.fail(400, "This result has no game.")
            if (g.bool("completed") == true && !gi["completed"].asBoolean) {
                gi.addProperty("completed", true)
                r.addProperty("status", "completed")
                r.obj("voucher")?.takeIf { !it["claimed"].asBoolean }?.let { v ->
                    val account = api.account(c.userId)
                    account.addProperty("heartBalance", account["heartBalance"].asInt + v["heartAmount"].asInt)
                    earn(c.userId, v["goldAmount"].asInt)
                    v.addProperty("claimed", true)
                }
            }
        }
        d.obj("prizeInstance")?.let { p ->
            val pi = r.obj("prizeInstance") ?: return api.fail(400, "This result has no prize.")
            if (p.bool("deleted") == true) {
                pi.addProperty("deleted", true); pi.addProperty("clientStatus", "archived")
            } else if (p.bool("claimed") == true) {
                val prize = api.col("prizes")[pi["prizeId"].asString]!!
                val options = prize.arr("prizeOptions")?.map { it.asJsonObject["prizeOptionId"].asString } ?: emptyList()
                val option = p["prizeOptionId"]?.takeIf { !it.isJsonNull }?.asString
                if (options.isNotEmpty() && option !in options) return api.fail(400, "Please choose one of the options.")
                val address = p["addressId"]?.takeIf { !it.isJsonNull }?.asString
                if (address != null && api.col("addresses")[address]?.str("userId") != c.userId) return api.notFound("Address")
                if (prize.bool("needsAddress") == true && address == null) return api.fail(400, "Please add a delivery address.")
                pi.addProperty("prizeOptionId", option); pi.addProperty("addressId", address)
                settle(pi, prize)
            }
        }
        return api.ok(resultOut(r))
    }

    /** A claimed prize: processed prizes wait for approval, those without a voucher (donations) are sent, the rest are ready with their voucher. */
    private fun settle(pi: JsonObject, prize: JsonObject) {
        pi.add("outstandingFields", array(emptyList()))
        if (prize["needsProcessing"].asBoolean) {
            pi.addProperty("status", "PENDING_APPROVAL"); pi.addProperty("clientStatus", "pendingApproval")
        } else if (prize["voucher"].isJsonNull) {
            pi.addProperty("status", "CLOSED"); pi.addProperty("clientStatus", "sent")
        } else {
            pi.addProperty("status", "CLOSED"); pi.addProperty("clientStatus", "readyToUse")
            pi.add("prizeVoucher", JsonObject().apply { addProperty("title", prize["name"].asString); add("url", prize["voucher"]) })
        }
    }

    /** ClaimRequest {prizeInstance: {prizeId, userValue, prizeOptionId}}: an amount of the prize's balance, in one of its denominations; a prize sent by post goes to the address on file. */
    fun claim(c: ApiServer.Call): MockResponse {
        val p = c.data.obj("prizeInstance") ?: return api.fail(400, "prizeInstance is required")
        val prize = api.col("prizes")[p.str("prizeId") ?: ""] ?: return api.notFound("Prize")
        if (!api.can(c.userId, "canClaimVouchers")) return api.fail(403, "Claiming rewards is not available on your plan.")
        // the app sends the amount as a debit (negative userValue)
        val value = kotlin.math.abs(p.int("userValue") ?: 0)
        val denominations = prize.arr("denominations")?.map { it.asInt } ?: emptyList()
        if (value <= 0 || (denominations.isNotEmpty() && value !in denominations)) return api.fail(400, "Please choose an amount.")
        if (balance(prize["prizeId"].asString, c.userId) < value) return api.fail(400, "You have not won enough of this reward yet.")
        val id = UUID.randomUUID().toString()
        val pi = JsonObject().apply {
            addProperty("prizeInstanceId", UUID.randomUUID().toString()); addProperty("prizeId", prize["prizeId"].asString)
            add("prizeVoucher", null); addProperty("deleted", false); addProperty("userValue", value)
            addProperty("createdAt", stamp(Date()))
        }
        val options = prize.arr("prizeOptions")?.size() ?: 0
        val address = api.mine("addresses", c.userId).firstOrNull()?.str("addressId")
        val missing = listOfNotNull("option".takeIf { options > 0 && p["prizeOptionId"]?.isJsonNull != false },
            "address".takeIf { prize.bool("needsAddress") == true && address == null })
        if (missing.isNotEmpty()) {
            pi.addProperty("status", "PENDING_USER_INPUT"); pi.addProperty("clientStatus", "needsDetail")
            pi.add("outstandingFields", array(missing.map { com.google.gson.JsonPrimitive(it) }))
        } else {
            pi.add("prizeOptionId", p["prizeOptionId"]); pi.addProperty("addressId", address.takeIf { prize.bool("needsAddress") == true }); settle(pi, prize)
        }
        val now = LocalTime.now(c.zone)
        val result = JsonObject().apply {
            addProperty("resultId", id); addProperty("userId", c.userId); add("gameInstance", null); add("prizeInstance", pi)
            add("voucher", null); addProperty("status", "completed"); addProperty("type", "basic")
            addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm"))); addProperty("date", c.today.toString())
        }
        api.col("results")[id] = result
        return api.ok(resultOut(result))
    }

    /** The user's prize instances, those archived (deleted) too: clientPrizeStatus=archived lists them. */
    fun prizeInstances(userId: String) = api.mine("results", userId).mapNotNull { r ->
        r["prizeInstance"]?.takeIf { it.isJsonObject }?.asJsonObject
            ?.let { prizeInstanceOut(it, r["resultId"].asString, userId) }
    }

    /** A prize's files: cover.png (a plain placeholder, one colour per prize) and voucher.pdf (one page naming the prize). */
    fun file(prizeId: String, name: String): MockResponse {
        val prize = api.col("prizes")[prizeId] ?: return api.notFound("Prize")
        return when (name) {
            "cover.png" -> {
                val image = java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB)
                image.createGraphics().apply { color = java.awt.Color(prizeId.hashCode() or 0x404040); fillRect(0, 0, 96, 96); dispose() }
                val out = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }
                MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(out.toByteArray()))
            }
            "voucher.pdf" -> MockResponse().setHeader("Content-Type", "application/pdf").setBody(pdf("${prize["name"].asString} - ${prize["provider"].asString}"))
            else -> api.notFound("File")
        }
    }

    /** A one-page PDF with one line of text. */
    private fun pdf(text: String): String {
        val content = "BT /F1 18 Tf 72 720 Td (${text.replace(Regex("[()\\\\]"), "")}) Tj ET"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val body = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> body.length.also { body.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = body.length
        body.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { body.append(String.format("%010d 00000 n \n", it)) }
        return body.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toString()
    }

    /** The prizes of a group the user belongs to, unlocked by those the user paid hearts for. */
    fun groupPrizes(userId: String, groupId: String?): List<JsonObject> {
        if (api.memberships(userId).none { it["groupId"].asString == groupId }) return emptyList()
        val account = api.account(userId)
        val remaining = account["heartBalance"].asInt - account["heartsAllocated"].asInt
        return api.col("groupPrizes").values.filter { it["groupId"].asString == groupId }.map { gp ->
            val prize = api.col("prizes")[gp["prizeId"].asString]!!
            val mine = api.mine("userPrizes", userId).firstOrNull { it["prizeId"].asString == gp["prizeId"].asString }
            gp.deepCopy().apply {
                add("prize", prizeOut(prize, userId))
                addProperty("unlocked", mine != null); addProperty("enabled", mine?.bool("enabled") ?: false)
                addProperty("canBeUnlocked", mine == null && remaining >= (prize.int("heartPrice") ?: 0))
            }
        }
    }

    /** UserPrizeModel {prizeId}: allocates the prize's heart price from the user's remaining hearts. */
    fun unlockPrize(c: ApiServer.Call): MockResponse {
        val prizeId = c.data.str("prizeId") ?: return api.fail(400, "prizeId is required")
        val prize = api.col("prizes")[prizeId] ?: return api.notFound("Prize")
        api.mine("userPrizes", c.userId).firstOrNull { it["prizeId"].asString == prizeId }?.let { return api.ok(it) }
        val account = api.account(c.userId)
        val price = prize.int("heartPrice") ?: 0
        if (account["heartBalance"].asInt - account["heartsAllocated"].asInt < price) return api.fail(400, "You need more hearts to unlock this prize.")
        account.addProperty("heartsAllocated", account["heartsAllocated"].asInt + price)
        val id = UUID.randomUUID().toString()
        val up = JsonObject().apply {
            addProperty("userPrizeId", id); addProperty("enabled", c.data.bool("enabled") ?: true)
            addProperty("prizeId", prizeId); addProperty("userId", c.userId)
        }
        api.col("userPrizes")[id] = up
        return api.ok(up)
    }
}
