// Stand-in for the app's own REST backend (the /api host of each region), which can't be had here: a
// small HTTP server on this machine (okhttp's MockWebServer with its own dispatcher) answering every
// endpoint of the app's Retrofit services with the JSON shapes of the app's models, inside the
// envelope ApiResponse{data, message, responseStatus}. It keeps all data in memory: it starts from the
// one account in account.json beside this file (the user, their groups, schedules, levels, prizes,
// catalogues...) and reads back what the app writes. Bearer tokens are the ones AuthServer issues
// (checked with Tokens); an unknown sign-in gets a fresh user. Tasks are not stored up front: the
// tasks of a date come from the schedules that cover it (Tasks.kt), and are kept once the app acts on them.
package server.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.UUID

class ApiServer(seedFile: File = File("stubs/server-api/account.json")) : Dispatcher() {

    /** One request as the handlers see it. */
    class Call(val request: RecordedRequest, val url: HttpUrl, val body: JsonElement, val userId: String, val zone: ZoneId) {
        fun q(name: String): String? = url.queryParameter(name)
        val data: JsonObject get() = body.asJsonObject["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val today: LocalDate get() = LocalDate.now(zone)
    }

    private class Route(val method: String, pattern: String, val open: Boolean, val handle: (Call, List<String>) -> MockResponse) {
        val regex = Regex("^" + pattern.replace("{}", "([^/]+)") + "$")
    }

    private val server = MockWebServer().also { it.dispatcher = this }
    internal val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    internal val db = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private val photos = HashMap<String, Pair<String, ByteArray>>()
    private val subs = HashMap<String, String>()                       // Auth0 user id -> userId
    private val verificationCodes = HashMap<String, String>()          // userId -> code sent to the phone
    internal val tasks = Tasks(this)
    private val routes = ArrayList<Route>()

    /** Support requests received (type, payload), newest last, e.g. password reset look-ups. */
    val supportRequests = ArrayList<JsonObject>()

    /** The phone verification code last "sent" to the user (what an SMS would carry). */
    fun verificationCodeOf(userId: String): String? = verificationCodes[userId]

    val seededUserId: String = seed.obj("user")!!["userId"].asString

    init {
        for ((name, idField) in ID_FIELDS) {
            val items = col(name)
            seed.arr(name)?.forEach { items[it.asJsonObject[idField].asString] = it.asJsonObject.deepCopy() }
        }
        val user = seed.obj("user")!!.deepCopy()
        col("users")[seededUserId] = user
        subs[user["auth0Id"].asString] = seededUserId
        for (name in USER_OWNED) col(name).values.forEach { if (!it.has("userId")) it.addProperty("userId", seededUserId) }
        col("accounts")[seededUserId] = seed.obj("account")!!.deepCopy().apply { addProperty("userId", seededUserId) }
        // a seeded schedule without a start date starts the day the server starts (today's tasks of each kind)
        col("schedules").values.forEach { if (it.str("startDate") == null) it.addProperty("startDate", LocalDate.now().toString()) }
        routes()
    }

    /** Starts on the given port of this machine (8089 is the app's API_BASE_URL; 0: any free port) and returns the base URL. */
    fun start(port: Int = 8089): String {
        server.start(InetAddress.getByName("localhost"), port)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    // ---------------------------------------------------------------------------------------------
    // Routing table

    private fun get(p: String, open: Boolean = false, h: (Call, List<String>) -> MockResponse) = routes.add(Route("GET", p, open, h))
    private fun post(p: String, open: Boolean = false, h: (Call, List<String>) -> MockResponse) = routes.add(Route("POST", p, open, h))
    private fun put(p: String, h: (Call, List<String>) -> MockResponse) = routes.add(Route("PUT", p, false, h))
    private fun delete(p: String, h: (Call, List<String>) -> MockResponse) = routes.add(Route("DELETE", p, false, h))

    private fun routes() {
        get("client-config", open = true) { _, _ -> ok(seed["clientConfig"]) }
        // user
        get("users/me") { c, _ -> ok(userOut(c.userId)) }
        get("users/me/behaviors") { c, _ -> ok(behaviors(c.userId)) }
        put("users/me") { c, _ -> updateUser(c) }
        get("users/me/account") { c, _ -> ok(account(c.userId)) }
        get("users/me/statistics") { c, _ -> ok(Stats(this).statistics(c)) }
        post("users/me/statistics-export") { c, _ -> statisticsExport(c) }
        get("users/me/statistics-export/{}/content", open = true) { c, p -> exportContent(c, p[0]) }  // its address is its key, as a download link's is
        post("support", open = true) { c, _ -> support(c) }
        post("verifications") { c, _ -> verify(c) }
        post("user-legal-consents") { c, _ -> acceptConsents(c) }
        get("legal-consents/{}") { c, p -> col("legalConsents")[p[0]]?.let { ok(it.deepCopy().apply { addProperty("userId", c.userId) }) } ?: notFound("Legal document") }
        // groups
        get("groups") { c, _ -> ok(array(memberships(c.userId).mapNotNull { groupOut(it["groupId"].asString, c.userId) }.distinctBy { it["groupId"] })) }
        get("groups/{}/group-member-details") { _, p -> col("groups")[p[0]]?.let { ok(it["memberDetails"] ?: JsonArray()) } ?: notFound("Group") }
        get("groups/{}/support-options/{}") { _, p -> supportOption(p[0], p[1])?.let { ok(it) } ?: notFound("Support option") }
        post("groups/{}/support-options/{}/requests") { c, p -> groupSupportRequest(c, p[0], p[1]) }
        get("groups/{}/store-items") { _, p -> ok(array(col("storeItems").values.filter { it["groupId"].asString == p[0] })) }
        post("purchases") { c, _ -> purchase(c) }
        get("group-memberships") { c, _ -> ok(array(memberships(c.userId).map { membershipOut(it) })) }
        post("group-memberships") { c, _ -> joinGroup(c) }
        put("group-memberships/{}") { c, p -> update(c, "groupMemberships", p[0], listOf("seen")) { membershipOut(it) } }
        delete("group-memberships/{}") { c, p -> remove(c, "groupMemberships", p[0]) }
        get("group-membership-details") { c, _ -> ok(array(mine("groupMembershipDetails", c.userId).map { detailOut(it) })) }
        post("group-membership-details") { c, _ -> addMemberDetail(c) }
        put("group-membership-details/{}") { c, p -> update(c, "groupMembershipDetails", p[0], listOf("value")) { detailOut(it) } }
        delete("group-membership-details/{}") { c, p -> remove(c, "groupMembershipDetails", p[0]) }
        get("group-membership-detail-supplements") { c, _ -> supplements(c) }
        post("group-membership-detail-supplements") { c, _ -> addSupplement(c) }
        get("group-app-menu-items/{}") { c, p -> menuItem(c.userId, p[0])?.let { ok(it) } ?: notFound("Menu item") }
        // access links and invitations
        get("access-links") { c, _ -> ok(array(col("accessLinks").values.filter { it.str("consenterUserId") == c.userId }.map { accessLinkOut(it) })) }
        post("access-links") { c, _ -> addAccessLink(c) }
        put("access-links/{}") { c, p -> update(c, "accessLinks", p[0], listOf("consenterApproved", "type"), owner = "consenterUserId") { accessLinkOut(it) } }
        get("invitations") { c, _ -> ok(array(col("invitations").values.filter { it.str("invitorUserId") == c.userId })) }
        post("invitations") { c, _ -> invite(c) }
        put("invitations/{}") { c, p -> updateInvitation(c, p[0]) }
        // tasks and schedules
        get("users/me/tasks") { c, _ -> tasks.list(c) }
        put("users/me/tasks/{}") { c, p -> tasks.complete(c, p[0]) }
        post("users/me/tasks") { c, _ -> tasks.create(c) }
        get("users/me/schedules") { c, _ -> ok(array(tasks.schedules(c.userId).map { tasks.scheduleOut(it) })) }
        post("users/me/schedules") { c, _ -> tasks.createSchedules(c) }
        get("users/me/schedules/{}") { c, p -> tasks.schedule(c.userId, p[0])?.let { ok(tasks.scheduleOut(it)) } ?: notFound("Schedule") }
        put("users/me/schedules/{}") { c, p -> tasks.updateSchedule(c, p[0]) }
        delete("users/me/schedules/{}") { c, p -> tasks.deleteSchedule(c, p[0]) }
        get("users/me/participations") { c, _ -> tasks.participations(c) }
        post("answer-sets") { c, _ -> answerSet(c) }
        // results, games and prizes
        get("results") { c, _ -> Rewards(this).results(c) }
        get("results/{}") { c, p -> Rewards(this).result(c, p[0]) }
        put("results/{}") { c, p -> Rewards(this).updateResult(c, p[0]) }
        post("results") { c, _ -> Rewards(this).claim(c) }
        get("prizes") { c, _ -> ok(array(col("prizes").values.map { Rewards(this).prizeOut(it, c.userId) })) }
        get("prizes/{}/{}", open = true) { _, p -> Rewards(this).file(p[0], p[1]) }
        get("group-prizes") { c, _ -> ok(array(Rewards(this).groupPrizes(c.userId, c.q("groupId")))) }
        get("user-prizes") { c, _ -> ok(array(mine("userPrizes", c.userId))) }
        post("user-prizes") { c, _ -> Rewards(this).unlockPrize(c) }
        put("user-prizes/{}") { c, p -> update(c, "userPrizes", p[0], listOf("enabled")) { it } }
        get("prize-instances") { c, _ -> ok(array(Rewards(this).prizeInstances(c.userId).filter { pi -> c.q("clientPrizeStatus")?.let { pi.str("clientStatus") == it } ?: true })) }
        get("prize-instances/{}") { c, p -> Rewards(this).prizeInstances(c.userId).firstOrNull { it["prizeInstanceId"].asString == p[0] }?.let { ok(it) } ?: notFound("Prize") }
        get("levels") { _, _ -> ok(array(levels())) }
        put("user-levels/{}") { c, p -> update(c, "userLevels", p[0], listOf("seen")) { userLevelOut(it) } }
        get("leaderboards") { c, _ -> ok(Stats(this).leaderboards(c)) }
        // health
        get("clinical-categories") { _, _ -> ok(array(col("clinicalCategories").values)) }
        get("clinical-measurements") { c, _ -> ok(array(col("clinicalMeasurements").values.filter { m -> c.q("clinicalCategoryId")?.let { m.str("clinicalCategoryId") == it } ?: true }.map { measurementOut(it, c.userId, null) })) }
        get("clinical-measurements/{}") { c, p -> col("clinicalMeasurements")[p[0]]?.let { ok(measurementOut(it, c.userId, null)) } ?: notFound("Measurement") }
        get("clinical-results/{}") { c, p -> col("clinicalResults")[p[0]]?.takeIf { it["userId"].asString == c.userId }?.let { ok(it) } ?: notFound("Result") }
        post("clinical-results") { c, _ -> addClinicalResults(c) }
        delete("clinical-results/{}") { c, p -> remove(c, "clinicalResults", p[0]) }
        get("user-clinical-measurements") { c, _ -> userMeasurements(c) }
        post("user-clinical-measurements") { c, _ -> created(c, "userClinicalMeasurements", "userClinicalMeasurementId") { userMeasurementOut(it, 1) } }
        put("user-clinical-measurements/{}") { c, p -> update(c, "userClinicalMeasurements", p[0], listOf("displayUnit", "goal")) { userMeasurementOut(it, 1) } }
        delete("user-clinical-measurements/{}") { c, p -> remove(c, "userClinicalMeasurements", p[0]) }
        post("users/me/photos") { c, _ -> postPhoto(c) }
        get("users/me/photos/{}/content") { c, p -> photos[p[0]]?.takeIf { it.first == c.userId }?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it.second)) } ?: notFound("Photo") }
        get("medications") { c, _ -> searchMedications(c) }
        get("group-medications") { c, _ -> ok(array(col("groupMedications").values.filter { it["groupId"].asString == c.q("groupId") }.map { gm -> gm.deepCopy().apply { add("medication", col("medications")[gm["medicationId"].asString]) } })) }
        get("medication-icons") { _, _ -> ok(array(col("medicationIcons").values)) }
        get("medical-condition-categories") { _, _ -> ok(array(col("medicalConditionCategories").values)) }
        get("user-medical-conditions") { c, _ -> ok(array(mine("userMedicalConditions", c.userId).map { medicalConditionOut(it) })) }
        post("user-medical-conditions") { c, _ -> created(c, "userMedicalConditions", "userMedicalConditionId") { medicalConditionOut(it) } }
        delete("user-medical-conditions/{}") { c, p -> remove(c, "userMedicalConditions", p[0]) }
        get("insurer-categories") { _, _ -> ok(array(col("insurerCategories").values)) }
        get("user-insurers") { c, _ -> ok(array(mine("userInsurers", c.userId).map { insurerOut(it) })) }
        post("user-insurers") { c, _ -> created(c, "userInsurers", "userInsurerId") { insurerOut(it) } }
        delete("user-insurers/{}") { c, p -> remove(c, "userInsurers", p[0]) }
        get("users/me/addresses") { c, _ -> ok(array(mine("addresses", c.userId))) }
        post("users/me/addresses") { c, _ -> created(c, "addresses", "addressId") { it } }
        put("users/me/addresses/{}") { c, p -> update(c, "addresses", p[0], listOf("addressLine", "city", "state", "postCode", "country")) { it } }
        // meetings and communities
        put("meetings/{}") { c, p -> joinMeeting(c, p[0]) }
        post("communities/{}/memberships") { c, p -> joinCommunity(c, p[0]) }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return fail(404, "Not found")
        val path = url.encodedPath.replace(Regex("/+"), "/").trimEnd('/')
        if (path == "/ip") return MockResponse().setBody(url.host.let { if (it == "localhost") "127.0.0.1" else it })  // BuildConfig.PUBLIC_IP_LOOKUP_URL
        if (path.startsWith("/legal/") || path.startsWith("/assets/icons/")) return page(path)
        if (!path.startsWith("/api/")) return fail(404, "Not found")
        val sub = path.removePrefix("/api/")
        val method = request.method ?: "GET"
        val matches = routes.filter { it.regex.matches(sub) }
        val route = matches.firstOrNull { it.method == method } ?: return fail(if (matches.isEmpty()) 404 else 405, "No such endpoint")
        val params = route.regex.find(sub)!!.groupValues.drop(1)
        val zone = try { ZoneId.of(request.getHeader("time-zone") ?: "") } catch (e: Exception) { ZoneId.systemDefault() }
        val userId = if (route.open) (bearerUser(request) ?: "") else bearerUser(request) ?: return fail(401, "Your session has expired. Please sign in again.")
        return try {
            val text = request.body.clone().readUtf8()
            val body = if (text.trimStart().let { it.startsWith("{") || it.startsWith("[") }) JsonParser.parseString(text) else JsonObject()
            route.handle(Call(request, url, body, userId, zone), params)
        } catch (e: Exception) {
            fail(400, "Bad request: ${e.message}")
        }
    }

    /** The user the bearer token speaks for; a first sign-in of an unknown account gets a fresh user. */
    private fun bearerUser(request: RecordedRequest): String? {
        val claims = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.let { Tokens.verify(it) } ?: return null
        val sub = claims["sub"].asString
        return subs.getOrPut(sub) {
            val userId = UUID.randomUUID().toString()
            val base = seed.obj("user")!!
            col("users")[userId] = JsonObject().apply {
                addProperty("userId", userId); addProperty("auth0Id", sub)
                addProperty("email", claims["https://talveno.com/email"]?.asString ?: "")
                for (f in listOf("firstName", "lastName")) addProperty(f, "")  // no birth date or sex until the member gives them
                addProperty("hasAcceptedTerms", false); addProperty("hasCompletedTutorial", false)
                addProperty("phoneVerified", false); addProperty("createdAt", stamp(Date()))
                add("fcmRegistrationTokens", JsonArray()); add("notificationSettings", base["notificationSettings"])
            }
            col("accounts")[userId] = JsonObject().apply {
                addProperty("userId", userId); addProperty("accountId", UUID.randomUUID().toString())
                for (f in listOf("goldBalance", "goldReceived", "heartBalance", "heartsAllocated")) addProperty(f, 0)
                addProperty("levelId", levels().first()["levelId"].asString)
            }
            userId
        }
    }

    /** The region kept for a sign-in id, if the member has one (AuthServer.regionOf). */
    @Synchronized
    fun regionOf(sub: String): String? = subs[sub]?.let { col("users")[it]?.str("region") }

    /** Plain placeholders of the pages and images the app opens: a short page per legal document, a solid pill per medication icon. */
    private fun page(path: String): MockResponse {
        val name = path.substringAfterLast('/').substringBefore('.').substringBefore('@')
        if (path.startsWith("/legal/")) {
            val title = name.replace('-', ' ').replaceFirstChar { it.uppercase() }
            return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><h1>$title</h1><p>Harbour Health: $title.</p></body></html>")
        }
        val icon = col("medicationIcons").values.firstOrNull { it.str("url2x")?.endsWith(path) == true || it.str("url3x")?.endsWith(path) == true }
            ?: return fail(404, "Not found")
        val colours = mapOf("white" to 0xFFFFFF, "pink" to 0xF4A6C0, "blue" to 0x4A7FD1, "grey" to 0x9AA5B1, "yellow" to 0xF2C94C)
        val image = java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = java.awt.Color(colours[icon.str("color")] ?: 0x9AA5B1); fillOval(8, 28, 80, 40)
            color = java.awt.Color(0x4F5B66); drawOval(8, 28, 80, 40); dispose()
        }
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    internal fun user(userId: String) = col("users")[userId]!!

    private fun userOut(userId: String): JsonObject {
        val out = user(userId).deepCopy()
        val outstanding = outstandingConsents(userId)
        out.add("outstandingConsents", array(outstanding))
        out.addProperty("hasAcceptedTerms", outstanding.isEmpty())
        out.add("behaviors", behaviorMap(userId))
        out.add("accessorAccessLinks", array(col("accessLinks").values.filter { it.str("accessorUserId") == userId }))
        return out
    }

    /** Base behaviours of the account, overridden by those of each group the user belongs to. */
    internal fun behaviorMap(userId: String): JsonObject {
        val map = seed.obj("behaviors")!!.deepCopy()
        for (m in memberships(userId)) {
            col("groups")[m["groupId"].asString]?.arr("behaviors")?.forEach {
                map.addProperty(it.asJsonObject["type"].asString, it.asJsonObject["value"].asBoolean)
            }
        }
        return map
    }

    internal fun can(userId: String, behavior: String) = behaviorMap(userId)[behavior]?.asBoolean == true

    private fun behaviors(userId: String): JsonObject {
        val menu = JsonArray().apply {
            seed.arr("menuItems")!!.forEach { add(it) }
            for (m in memberships(userId)) {
                col("groups")[m["groupId"].asString]?.obj("configuration")?.obj("group")
                    ?.arr("menu")?.forEach { add(it) }
            }
        }
        return JsonObject().apply {
            add("behaviors", behaviorMap(userId))
            add("menuItems", menu)
            add("healthMenuItems", seed["healthMenuItems"])
            add("tasksForbidden", seed["tasksForbidden"])
            add("tasksTutorial", seed["tasksTutorial"])
            add("bookingCodes", seed["clientConfig"].asJsonObject["actions"].asJsonObject["codes"].asJsonObject["booking"].asJsonObject["list"])
            add("socialFeeds", seed["socialFeeds"])
        }
    }

    private fun updateUser(c: Call): MockResponse {
        val user = user(c.userId)
        val d = c.data
        d["username"]?.takeIf { !it.isJsonNull }?.asString?.let { name ->
            val taken = col("users").values.any { it !== user && it["username"]?.takeIf { n -> !n.isJsonNull }?.asString.equals(name, true) } ||
                col("leaderboardPeers").values.any { it["username"].asString.equals(name, true) }
            if (taken) return fail(409, "That username is already taken.")
        }
        for (f in listOf("firstName", "lastName", "username", "email", "sex", "photoId", "notificationSettings", "hasCompletedTutorial")) {
            d[f]?.takeIf { !it.isJsonNull }?.let { user.add(f, it) }
        }
        // Edit profile sends the birth year alone; the app reads dob as yyyy-MM-dd (the day of the year kept, or 1 January)
        d.str("dob")?.let { dob ->
            val date = if (Regex("[0-9]{4}").matches(dob)) dob + (user.str("dob")?.takeIf { it.length >= 10 }?.substring(4, 10) ?: "-01-01") else dob
            runCatching { LocalDate.parse(date.take(10)) }.getOrNull() ?: return fail(400, "Please enter a valid year of birth.")
            user.addProperty("dob", date.take(10))
        }
        d["phone"]?.takeIf { !it.isJsonNull }?.asString?.let { phone ->
            if (user["phone"]?.takeIf { !it.isJsonNull }?.asString != phone) {
                user.addProperty("phone", phone)
                user.addProperty("phoneVerified", false)
                verificationCodes[c.userId] = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
                println("SMS to $phone: your verification code is ${verificationCodes[c.userId]}")  // the gateway's log
            }
        }
        // "setRegion" names no region: the real API takes its own host's; every region's host is this one, so the
        // region is the one whose language the app asks for (its region's locale), and the sign-in service's tokens carry it
        d["region"]?.takeIf { !it.isJsonNull }?.let {
            user.addProperty("regionSetAt", stamp(Date()))
            user.addProperty("region", if (c.request.getHeader("accept-language")?.endsWith("-US") == true) "US" else "AU")
        }
        // operations {op: add|remove, value: token} on the list of token strings
        d["fcmRegistrationTokens"]?.takeIf { it.isJsonArray }?.let { ops ->
            val list = user.arr("fcmRegistrationTokens") ?: JsonArray().also { user.add("fcmRegistrationTokens", it) }
            for (op in ops.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }) {
                val token = op["value"] ?: continue
                if (op.str("op") == "remove") list.remove(token) else if (!list.contains(token)) list.add(token)
            }
        }
        return ok(userOut(c.userId))
    }

    private fun verify(c: Call): MockResponse {
        val code = verificationCodes[c.userId]
        val success = code != null && c.data.str("verify") == code
        if (success) {
            user(c.userId).addProperty("phoneVerified", true)
            verificationCodes.remove(c.userId)
        }
        return ok(JsonObject().apply { addProperty("success", success) })
    }

    private fun support(c: Call): MockResponse {
        val d = c.data
        when (d.str("type")) {
            "accountLookup" -> if (d.str("email").isNullOrBlank()) return fail(400, "Please enter your email address.")
            "phoneNumberChange" -> if (c.userId.isEmpty()) return fail(401, "Please sign in again.")
            else -> return fail(400, "Unknown support request")
        }
        supportRequests.add(d.deepCopy().apply { addProperty("userId", c.userId); addProperty("createdAt", stamp(Date())) })
        return ok(null)
    }

    internal fun account(userId: String): JsonObject = col("accounts")[userId]!!.also { acc ->
        acc.addProperty("levelId", currentLevel(acc["goldReceived"].asInt)["levelId"].asString)
    }

    private fun statisticsExport(c: Call): MockResponse {
        val id = UUID.randomUUID().toString()
        val export = JsonObject().apply {
            addProperty("userStatisticsExportId", id); addProperty("userId", c.userId)
            addProperty("date", c.q("toDate") ?: c.today.toString())
            addProperty("url", server.url("/api/users/me/statistics-export/$id/content").toString())
        }
        col("exports")[id] = export.deepCopy().apply { addProperty("userId", c.userId) }
        return ok(export)
    }

    private fun exportContent(c: Call, id: String): MockResponse {
        val export = col("exports")[id] ?: return notFound("Export")
        val to = LocalDate.parse(export["date"].asString)
        val rows = tasks.between(Call(c.request, c.url, c.body, export["userId"].asString, c.zone), to.minusDays(29), to).joinToString("\n") { t ->
            listOf(t["date"].asString, t["type"].asString, tasks.title(t), t["status"].asString).joinToString(",") { "\"" + it.replace("\"", "'") + "\"" }
        }
        return MockResponse().setHeader("Content-Type", "text/csv").setBody("date,type,task,status\n$rows\n")
    }

    // ---------------------------------------------------------------------------------------------
    // Legal consents, access links, invitations

    /** The latest version of each document type that the user has not accepted. */
    private fun outstandingConsents(userId: String): List<JsonObject> {
        val accepted = mine("userLegalConsents", userId).map { it["legalConsentId"].asString }.toSet()
        return col("legalConsents").values.groupBy { it["documentType"].asString }
            .mapNotNull { (_, docs) -> docs.maxByOrNull { it["versionNumber"].asString.split('.').fold(0L) { a, p -> a * 1000 + (p.toLongOrNull() ?: 0) } } }
            .filter { it["legalConsentId"].asString !in accepted }
            .map { it.deepCopy().apply { addProperty("userId", userId) } }
    }

    private fun acceptConsents(c: Call): MockResponse {
        val data = c.body.asJsonObject["data"]
        val ids = if (data.isJsonArray) data.asJsonArray.map { it.asJsonObject["legalConsentId"].asString }
        else listOf(data.asJsonObject["legalConsentId"].asString)
        if (ids.any { col("legalConsents")[it] == null }) return notFound("Legal document")
        val saved = ids.map { id ->
            mine("userLegalConsents", c.userId).firstOrNull { it["legalConsentId"].asString == id } ?: JsonObject().apply {
                addProperty("userLegalConsentId", UUID.randomUUID().toString()); addProperty("userId", c.userId)
                addProperty("legalConsentId", id); addProperty("createdAt", stamp(Date()))
            }.also { col("userLegalConsents")[it["userLegalConsentId"].asString] = it }
        }
        return ok(if (data.isJsonArray) array(saved) else saved.first())
    }

    private fun accessLinkOut(link: JsonObject) = link.deepCopy().apply {
        link["accessorGroupId"]?.takeIf { !it.isJsonNull }?.let { col("groups")[it.asString]?.let { g -> add("accessorGroup", plainGroup(g)) } }
    }

    private fun addAccessLink(c: Call): MockResponse {
        val d = c.data
        val groupId = d["accessorGroupId"]?.takeIf { !it.isJsonNull }?.asString
        if (groupId != null && col("groups")[groupId] == null) return notFound("Group")
        val existing = col("accessLinks").values.firstOrNull { it.str("consenterUserId") == c.userId && groupId != null && it.str("accessorGroupId") == groupId }
        val link = existing ?: JsonObject().apply { addProperty("accessLinkId", UUID.randomUUID().toString()) }
        for ((k, v) in d.entrySet()) if (k !in listOf("accessLinkId", "accessorGroup", "accessorUser")) link.add(k, v)
        link.addProperty("consenterUserId", c.userId)
        if (!link.has("consenterApproved")) link.addProperty("consenterApproved", true)
        col("accessLinks")[link["accessLinkId"].asString] = link
        return ok(accessLinkOut(link))
    }

    private fun invite(c: Call): MockResponse {
        val d = c.data
        val email = d.obj("user")?.str("email") ?: return fail(400, "Please enter an email address.")
        if (col("invitations").values.any { it.str("invitorUserId") == c.userId && it.str("userEmail").equals(email, true) && it["status"].asString == "pending" })
            return fail(409, "An invitation to $email is already pending.")
        // the relationship chosen comes as the invited user's access link code; the app reads it back as the type
        val type = d.obj("user")?.arr("accessorAccessLinks")?.firstOrNull()?.asJsonObject?.str("code") ?: d.str("accessLinkType")
        val linkId = UUID.randomUUID().toString()
        col("accessLinks")[linkId] = JsonObject().apply {
            addProperty("accessLinkId", linkId); addProperty("consenterUserId", c.userId)
            addProperty("consenterApproved", true); addProperty("type", type)
        }
        val invitation = JsonObject().apply {
            addProperty("invitationId", UUID.randomUUID().toString()); addProperty("linkId", linkId)
            addProperty("status", "pending"); addProperty("expiresAt", stamp(Date(System.currentTimeMillis() + 7 * 86400_000L)))
            addProperty("seen", false); addProperty("approved", false); addProperty("type", type)
            addProperty("invitorUserId", c.userId); addProperty("userEmail", email)
        }
        col("invitations")[invitation["invitationId"].asString] = invitation
        return ok(invitation)
    }

    /** {linkId: null} resends (a new week), {status: "cancelled"} or {cancelledAt} cancels. */
    private fun updateInvitation(c: Call, id: String): MockResponse {
        val inv = col("invitations")[id]?.takeIf { it.str("invitorUserId") == c.userId } ?: return notFound("Invitation")
        val d = c.data
        if (d.has("linkId") && d["linkId"].isJsonNull) {
            if (inv["status"].asString == "cancelled") return fail(400, "This invitation was cancelled.")
            inv.addProperty("expiresAt", stamp(Date(System.currentTimeMillis() + 7 * 86400_000L)))
            inv.addProperty("status", "pending")
        } else {
            inv.addProperty("status", d.str("status") ?: "cancelled")
            inv.addProperty("cancelledAt", stamp(Date()))
        }
        return ok(inv)
    }

    // ---------------------------------------------------------------------------------------------
    // Groups and memberships

    internal fun memberships(userId: String) = mine("groupMemberships", userId)

    private fun plainGroup(g: JsonObject) = g.deepCopy().apply { remove("codes"); remove("supportOptions"); remove("behaviors") }

    private fun groupOut(groupId: String, userId: String): JsonObject? = col("groups")[groupId]?.let { g ->
        plainGroup(g).apply { add("groupMemberships", array(memberships(userId).filter { it["groupId"].asString == groupId })) }
    }

    private fun membershipOut(m: JsonObject) = m.deepCopy().apply {
        val g = col("groups")[m["groupId"].asString]
        add("group", g?.let { plainGroup(it) })
        add("behaviors", g?.get("behaviors") ?: JsonArray())
    }

    /** Joins by member code (or by group id from a link); a user joins a group once. */
    private fun joinGroup(c: Call): MockResponse {
        val d = c.data
        val code = d.obj("code")?.str("code")?.trim()
        val group = when {
            code != null -> col("groups").values.firstOrNull { g -> g.arr("codes")?.any { it.asString.equals(code, true) } == true }
                ?: return fail(404, "That member code is not valid. Please check it and try again.")
            d["groupId"]?.isJsonNull == false -> col("groups")[d["groupId"].asString] ?: return notFound("Group")
            else -> return fail(400, "A member code is required.")
        }
        val groupId = group["groupId"].asString
        if (memberships(c.userId).none { it["groupId"].asString == groupId }) {
            val id = UUID.randomUUID().toString()
            col("groupMemberships")[id] = JsonObject().apply {
                addProperty("groupMembershipId", id); addProperty("userId", c.userId); addProperty("groupId", groupId)
                addProperty("codeId", code ?: ""); addProperty("seen", false)
                addProperty("codeEntryType", d.str("codeEntryType") ?: "MANUAL"); addProperty("createdAt", stamp(Date()))
            }
        }
        return ok(array(memberships(c.userId).map { membershipOut(it) }))
    }

    private fun memberDetail(id: String?): JsonObject? = col("groups").values.asSequence()
        .flatMap { (it.arr("memberDetails") ?: JsonArray()).map { d -> d.asJsonObject } }
        .firstOrNull { it["groupMemberDetailId"].asString == id }

    private fun detailOut(d: JsonObject) = d.deepCopy().apply { add("groupMemberDetail", memberDetail(d.str("groupMemberDetailId"))) }

    /** A member detail's value must match the group's validation pattern. */
    private fun addMemberDetail(c: Call): MockResponse {
        val d = c.data
        val field = memberDetail(d.str("groupMemberDetailId")) ?: return notFound("Member detail")
        val value = d["value"]?.takeIf { !it.isJsonNull }?.asString ?: ""
        val pattern = field.str("validation") ?: ""
        if (pattern.isNotEmpty() && !Regex(pattern).matches(value)) return fail(400, "Please check your ${field["name"].asString}.")
        val membership = memberships(c.userId).firstOrNull { it["groupId"].asString == field["groupId"].asString }
            ?: return fail(400, "You are not a member of this program.")
        if (!field["multiple"].asBoolean) mine("groupMembershipDetails", c.userId)
            .filter { it["groupMemberDetailId"].asString == field["groupMemberDetailId"].asString }
            .forEach { col("groupMembershipDetails").remove(it["groupMembershipDetailId"].asString) }
        val id = UUID.randomUUID().toString()
        val detail = JsonObject().apply {
            addProperty("groupMembershipDetailId", id); addProperty("groupMemberDetailId", field["groupMemberDetailId"].asString)
            addProperty("groupMembershipId", membership["groupMembershipId"].asString); addProperty("userId", c.userId)
            addProperty("value", value)
        }
        col("groupMembershipDetails")[id] = detail
        return ok(detailOut(detail))
    }

    internal fun supplementDef(id: String?) = col("groups").values.asSequence()
        .flatMap { (it.arr("memberDetails") ?: JsonArray()).map { d -> d.asJsonObject } }
        .flatMap { (it.arr("supplements") ?: JsonArray()).map { s -> s.asJsonObject } }
        .firstOrNull { it["groupMemberDetailSupplementId"].asString == id }

    private fun supplements(c: Call): MockResponse {
        val detailId = c.q("groupMembershipDetailId")
        return ok(array(mine("groupMembershipDetailSupplements", c.userId)
            .filter { detailId == null || it.str("groupMembershipDetailId") == detailId }
            .map { s -> s.deepCopy().apply { add("supplement", supplementDef(s.str("groupMemberDetailSupplementId"))) } }))
    }

    private fun addSupplement(c: Call): MockResponse {
        val d = c.data
        val def = supplementDef(d.str("groupMemberDetailSupplementId")) ?: return notFound("Supplement")
        val detailId = d["groupMembershipDetailId"]?.takeIf { !it.isJsonNull }?.asString
        if (detailId != null && col("groupMembershipDetails")[detailId]?.str("userId") != c.userId) return notFound("Member detail")
        if (def.str("type") == "Photo" && (d["photoIds"]?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0) == 0)
            return fail(400, "Please add a photo.")
        val id = UUID.randomUUID().toString()
        val item = JsonObject().apply {
            addProperty("groupMembershipDetailSupplementId", id); addProperty("groupMemberDetailSupplementId", def["groupMemberDetailSupplementId"].asString)
            addProperty("groupMembershipDetailId", detailId); add("photoIds", d["photoIds"] ?: JsonArray())
            addProperty("userId", c.userId); addProperty("createdAt", stamp(Date()))
        }
        col("groupMembershipDetailSupplements")[id] = item
        return ok(item.deepCopy().apply { add("supplement", def) })
    }

    private fun menuItem(userId: String, id: String): JsonElement? {
        fun find(items: JsonArray?): JsonElement? {
            items?.forEach { item ->
                if (item.asJsonObject.str("groupAppMenuItemId") == id) return item
                find(item.asJsonObject.arr("childGroupAppMenuItems"))?.let { return it }
            }
            return null
        }
        val all = behaviors(userId)
        return find(all.arr("menuItems")) ?: find(all.arr("healthMenuItems"))
    }

    private fun supportOption(groupId: String, slugOrId: String) = col("groups")[groupId]?.arr("supportOptions")
        ?.map { it.asJsonObject }?.firstOrNull { it["slug"].asString == slugOrId || it["supportOptionId"].asString == slugOrId }

    /** Every required field of the option's form must be filled in. */
    private fun groupSupportRequest(c: Call, groupId: String, optionId: String): MockResponse {
        val option = supportOption(groupId, optionId) ?: return notFound("Support option")
        val d = c.data
        for (f in option.arr("requestSubmissionProfile")!!) {
            val field = f.asJsonObject.obj("field")!!
            val value = d[field["name"].asString]?.takeIf { !it.isJsonNull }?.asString
            if (field["isRequired"].asBoolean && value.isNullOrBlank()) return fail(400, "${field["label"].asString} is required.")
            val regex = field["additionalValidationRegex"]?.takeIf { !it.isJsonNull }?.asString
            if (value != null && regex != null && !Regex(regex).matches(value)) return fail(400, "Please check ${field["label"].asString}.")
        }
        supportRequests.add(JsonObject().apply {
            addProperty("type", option["slug"].asString); addProperty("groupId", groupId); addProperty("userId", c.userId); add("fields", d)
        })
        return ok(null)
    }

    private fun purchase(c: Call): MockResponse {
        val item = col("storeItems")[c.data.str("storeItemId") ?: ""] ?: return notFound("Store item")
        val account = account(c.userId)
        val price = item["goldPrice"].asInt
        if (account["goldBalance"].asInt < price) return fail(400, "Not enough gold for this purchase.")
        account.addProperty("goldBalance", account["goldBalance"].asInt - price)
        if (item["type"].asString == "premium") user(c.userId).addProperty("hasActiveSubscription", true)
        val p = JsonObject().apply {
            addProperty("purchaseId", UUID.randomUUID().toString()); addProperty("userId", c.userId)
            addProperty("accountActivityId", UUID.randomUUID().toString()); addProperty("storeItemId", item["storeItemId"].asString)
            add("resultId", JsonNull.INSTANCE)
        }
        col("purchases")[p["purchaseId"].asString] = p
        return ok(p)
    }

    // ---------------------------------------------------------------------------------------------
    // Levels, health catalogues, photos, medications, meetings, communities

    internal fun levels() = col("levels").values.sortedBy { it["level"].asInt }

    internal fun currentLevel(points: Int) = levels().lastOrNull { it["points"].asInt <= points } ?: levels().first()

    internal fun userLevelOut(ul: JsonObject) = ul.deepCopy().apply { add("level", col("levels")[ul["levelId"].asString]) }

    private fun measurementOut(m: JsonObject, userId: String, limit: Int?): JsonObject = m.deepCopy().apply {
        val id = m["clinicalMeasurementId"].asString
        val results = mine("clinicalResults", userId).filter { it["clinicalMeasurementId"].asString == id }
            .sortedByDescending { it["measuredAt"].asString }.let { if (limit != null) it.take(limit) else it }
        add("clinicalResults", array(results))
        add("childClinicalMeasurements", array(col("clinicalMeasurements").values
            .filter { it.str("parentClinicalMeasurementId") == id }.map { measurementOut(it, userId, limit) }))
    }

    internal fun userMeasurementOut(u: JsonObject, limit: Int): JsonObject = u.deepCopy().apply {
        col("clinicalMeasurements")[u.str("clinicalMeasurementId") ?: ""]?.let { add("clinicalMeasurement", measurementOut(it, u["userId"].asString, limit)) }
    }

    private fun userMeasurements(c: Call): MockResponse {
        val limit = c.q("limitClinicalResults")?.toIntOrNull() ?: 10
        val offset = c.q("offset")?.toIntOrNull() ?: 0
        val list = mine("userClinicalMeasurements", c.userId)
            .filter { u -> c.q("clinicalMeasurementId")?.let { u.str("clinicalMeasurementId") == it } ?: true }
            .map { userMeasurementOut(it, offset + limit) }
        list.forEach { u ->
            u.obj("clinicalMeasurement")?.let { m ->
                m.add("clinicalResults", array(m.arr("clinicalResults")!!.map { it.asJsonObject }.drop(offset)))
            }
        }
        return ok(array(list))
    }

    /** One result or a list; values must lie within the measurement's range. */
    private fun addClinicalResults(c: Call): MockResponse {
        val data = c.body.asJsonObject["data"]
        val input = if (data.isJsonArray) data.asJsonArray.map { it.asJsonObject } else listOf(data.asJsonObject)
        val saved = ArrayList<JsonObject>()
        for (r in input) {
            val m = col("clinicalMeasurements")[r.str("clinicalMeasurementId") ?: ""] ?: return notFound("Measurement")
            val values = (listOf(r) + (r.arr("childClinicalResults")?.map { it.asJsonObject } ?: emptyList()))
                .mapNotNull { it["value"]?.takeIf { v -> !v.isJsonNull }?.asFloat }
            val min = m["minValue"]?.takeIf { !it.isJsonNull }?.asFloat
            val max = m["maxValue"]?.takeIf { !it.isJsonNull }?.asFloat
            if (m["parentClinicalMeasurementId"] == null && values.isEmpty()) return fail(400, "A value is required.")
            if (values.any { (min != null && it < min) || (max != null && it > max) } && r.arr("childClinicalResults") == null)
                return fail(400, "That value is outside the expected range for ${m["name"].asString}.")
            val id = UUID.randomUUID().toString()
            val item = r.deepCopy().apply {
                addProperty("clinicalResultId", id); addProperty("userId", c.userId)
                if (!has("measuredAt")) addProperty("measuredAt", stamp(Date()))
                arr("childClinicalResults")?.forEach { ch ->
                    ch.asJsonObject.addProperty("clinicalResultId", UUID.randomUUID().toString())
                    ch.asJsonObject.addProperty("userId", c.userId); ch.asJsonObject.addProperty("parentClinicalResultId", id)
                }
            }
            col("clinicalResults")[id] = item
            saved.add(item)
        }
        return ok(if (data.isJsonArray) array(saved) else saved.first())
    }

    private fun medicalConditionOut(u: JsonObject) = u.deepCopy().apply {
        for (cat in col("medicalConditionCategories").values) for (mc in cat.arr("medicalConditions")!!) {
            if (mc.asJsonObject["medicalConditionId"].asString == u.str("medicalConditionId"))
                add("medicalCondition", mc.deepCopy().asJsonObject.apply { addProperty("categoryName", cat["name"].asString); add("categoryLogo", cat["iconUrl"]) })
        }
    }

    private fun insurerOut(u: JsonObject) = u.deepCopy().apply {
        for (cat in col("insurerCategories").values) for (ins in cat.arr("insurers")!!) {
            if (ins.asJsonObject["insurerId"].asString == u.str("insurerId"))
                add("insurer", ins.deepCopy().asJsonObject.apply { addProperty("categoryName", cat["name"].asString) })
        }
    }

    private fun searchMedications(c: Call): MockResponse {
        val term = c.q("tpmptermsearch")?.trim()?.lowercase() ?: ""
        val limit = c.q("limit")?.toIntOrNull() ?: 50
        if (term.length < 2) return ok(JsonArray())
        return ok(array(col("medications").values.filter { m ->
            listOf("tpterm", "mpterm", "tpuuterm", "mpuuterm").any { m[it]?.asString?.lowercase()?.contains(term) == true }
        }.take(limit)))
    }

    /** Multipart upload (part "photo" or the first file part); answers with the photo record. */
    private fun postPhoto(c: Call): MockResponse {
        val body = c.request.body.readByteArray()
        val boundary = c.request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
        if (boundary.isEmpty()) return fail(400, "Expected a multipart body")
        val part = String(body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { it.contains("filename=") || it.contains("name=\"photo") }
            ?: return fail(400, "No photo in the upload")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) return fail(400, "The photo is empty")
        val id = UUID.randomUUID().toString()
        photos[id] = c.userId to bytes
        return ok(JsonObject().apply {
            addProperty("photoId", id); addProperty("userId", c.userId)
            addProperty("s3Bucket", "local-photos"); addProperty("s3Key", "${c.userId}/$id.jpg")
            if (c.request.getHeader("Prefer") == "respond-async") addProperty("status", "processing")
        })
    }

    private fun joinMeeting(c: Call, meetingId: String): MockResponse {
        val meeting = col("meetings")[meetingId] ?: return notFound("Meeting")
        val host = "localhost:${server.port}"
        val attendee = JsonObject().apply {
            addProperty("AttendeeId", UUID.randomUUID().toString()); addProperty("ExternalUserId", c.userId)
            addProperty("JoinToken", UUID.randomUUID().toString().replace("-", ""))
        }
        meeting.arr("attendees")?.add(attendee) ?: meeting.add("attendees", JsonArray().apply { add(attendee) })
        // Meeting and Attendee carry Amazon Chime's field names. Chime's MediaPlacement points at
        // its own media hosts, but these URLs point at this server, which routes none of /audio,
        // /control or /turn; dispatch answers them 404.
        val info = JsonObject().apply {
            add("Meeting", JsonObject().apply {
                addProperty("ExternalMeetingId", meetingId); addProperty("MediaRegion", meeting.str("mediaRegion") ?: "ap-southeast-2")
                addProperty("MeetingId", meeting.str("chimeMeetingId") ?: meetingId)
                add("MediaPlacement", JsonObject().apply {
                    addProperty("AudioHostUrl", "$host/audio"); addProperty("AudioFallbackUrl", "wss://$host/audio")
                    addProperty("SignalingUrl", "wss://$host/control"); addProperty("TurnControlUrl", "https://$host/turn")
                })
            })
            add("Attendee", attendee)
        }
        return ok(JsonObject().apply { add("JoinInfo", info) })
    }

    private fun joinCommunity(c: Call, communityId: String): MockResponse {
        val key = "$communityId:${c.userId}"
        col("communityMemberships").getOrPut(key) {
            JsonObject().apply { addProperty("communityId", communityId); addProperty("userId", c.userId); addProperty("createdAt", stamp(Date())) }
        }
        return ok(null)
    }

    /** The communities the user joined through the API. */
    fun communitiesOf(userId: String) = col("communityMemberships").values.filter { it["userId"].asString == userId }.map { it["communityId"].asString }

    private fun answerSet(c: Call): MockResponse {
        val d = c.data
        val surveyId = d.str("surveyId") ?: return fail(400, "surveyId is required")
        if ((d.arr("answers")?.size() ?: 0) == 0) return fail(400, "Please answer the survey.")
        val id = UUID.randomUUID().toString()
        col("answerSets")[id] = d.deepCopy().apply { addProperty("answerSetId", id); addProperty("userId", c.userId) }
        return ok(JsonObject().apply { addProperty("answerSetId", id); addProperty("userId", c.userId); addProperty("surveyId", surveyId) })
    }

    // ---------------------------------------------------------------------------------------------
    // Generic store helpers

    internal fun col(name: String) = db.getOrPut(name) { LinkedHashMap() }

    internal fun mine(name: String, userId: String) = col(name).values.filter { it.str("userId") == userId }

    /** Creates an item of the user's from the request data with a new id. */
    private fun created(c: Call, name: String, idField: String, out: (JsonObject) -> JsonObject): MockResponse {
        val id = UUID.randomUUID().toString()
        val item = c.data.deepCopy().apply { addProperty(idField, id); addProperty("userId", c.userId) }
        col(name)[id] = item
        return ok(out(item))
    }

    /** Changes the named fields of an item the user owns. */
    private fun update(c: Call, name: String, id: String, fields: List<String>, owner: String = "userId", out: (JsonObject) -> JsonElement): MockResponse {
        val item = col(name)[id]?.takeIf { it[owner]?.asString == c.userId } ?: return notFound("Item")
        for (f in fields) if (c.data.has(f)) item.add(f, c.data[f])
        return ok(out(item))
    }

    private fun remove(c: Call, name: String, id: String): MockResponse {
        col(name)[id]?.takeIf { it.str("userId") == c.userId } ?: return notFound("Item")
        col(name).remove(id)
        return MockResponse().setResponseCode(204)
    }

    internal fun ok(data: JsonElement?) = envelope(200, data, null, "SUCCESS")

    internal fun fail(code: Int, message: String) = envelope(code, JsonObject().apply {
        addProperty("userMessage", message); addProperty("message", message)
    }, message, if (code == 401) "CREDENTIALS_ERROR" else "ERROR")

    internal fun notFound(what: String) = fail(404, "$what not found.")

    /** The app's ApiResponse without lastUpdate/cacheTime: the app keeps its own defaults for those. */
    private fun envelope(code: Int, data: JsonElement?, message: String?, status: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(JsonObject().apply { add("data", data ?: JsonNull.INSTANCE); addProperty("message", message); addProperty("responseStatus", status) }.toString())

    companion object {
        /** The app's Gson date format. */
        fun stamp(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date)

        fun array(items: Collection<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

        /** Seed lists and their id fields. */
        val ID_FIELDS = mapOf(
            "groups" to "groupId", "groupMemberships" to "groupMembershipId", "groupMembershipDetails" to "groupMembershipDetailId",
            "legalConsents" to "legalConsentId", "userLegalConsents" to "userLegalConsentId", "schedules" to "scheduleId",
            "levels" to "levelId", "userLevels" to "userLevelId", "prizes" to "prizeId", "groupPrizes" to "groupPrizeId",
            "userPrizes" to "userPrizeId", "results" to "resultId", "games" to "gameId", "themes" to "themeId",
            "clinicalCategories" to "clinicalCategoryId", "clinicalMeasurements" to "clinicalMeasurementId",
            "clinicalResults" to "clinicalResultId", "userClinicalMeasurements" to "userClinicalMeasurementId",
            "medications" to "medicationId", "medicationIcons" to "medicationIconId", "groupMedications" to "groupMedicationId",
            "medicalConditionCategories" to "medicalConditionCategoryId", "userMedicalConditions" to "userMedicalConditionId",
            "insurerCategories" to "insurerCategoryId", "userInsurers" to "userInsurerId", "addresses" to "addressId",
            "accessLinks" to "accessLinkId", "invitations" to "invitationId", "storeItems" to "storeItemId",
            "meetings" to "meetingId", "leaderboardPeers" to "userId", "surveys" to "surveyId", "funFacts" to "funFactId",
        )

        /** Seed lists that belong to the seeded user. */
        val USER_OWNED = listOf("groupMemberships", "groupMembershipDetails", "userLegalConsents", "schedules", "userLevels",
            "userPrizes", "results", "clinicalResults", "userClinicalMeasurements", "userMedicalConditions", "userInsurers", "addresses")
    }
}

/** The named member when it is an object (null when absent or JSON null). */
internal fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

/** The named member when it is an array (null when absent or JSON null). */
internal fun JsonObject.arr(name: String): JsonArray? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray

/** The named member as a string (null when absent or JSON null); likewise bool and int. */
internal fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
internal fun JsonObject.bool(name: String): Boolean? = get(name)?.takeIf { !it.isJsonNull }?.asBoolean
internal fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt
