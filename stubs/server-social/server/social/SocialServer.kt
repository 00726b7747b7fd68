// Stand-in for the social SDK's backend, which can't be had here: a small HTTP server on this machine
// (okhttp's MockWebServer with its own dispatcher) answering the REST calls that the SDK makes for
// the app: sessions, push registration, image upload, user update, communities (list, one, join,
// leave), the global feed, a community's posts, one post and post creation. It keeps everything in memory and answers from what it
// was given; the communities, categories, banned words, users, members and posts it starts with come from
// communities.json beside this file. Members who joined through the app's own backend count as members too
// (externalMembers, which LocalServers points at the API stand-in).
package server.social

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.util.UUID

class SocialServer(seedFile: File = File("stubs/server-social/communities.json")) : Dispatcher() {

    private val server = MockWebServer().also { it.dispatcher = this }
    private val users = LinkedHashMap<String, JsonObject>()
    private val sessions = HashMap<String, String>()
    private val files = LinkedHashMap<String, Pair<JsonObject, ByteArray>>()
    private val communities = LinkedHashMap<String, JsonObject>()
    private val members = HashMap<String, MutableSet<String>>()
    private val posts = ArrayList<JsonObject>()
    private val devices = HashMap<String, String>()
    private val bannedWords: List<String>
    private val categories: JsonArray

    /** Who joined a community elsewhere (the app joins through its own backend, which tells this server). */
    var externalMembers: (communityId: String) -> Set<String> = { emptySet() }

    init {
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        bannedWords = seed.getAsJsonArray("bannedWords").map { it.asString.lowercase() }
        categories = seed.getAsJsonArray("categories")
        for (c in seed.getAsJsonArray("communities")) {
            val community = c.asJsonObject
            val now = Instant.now().toString()
            for ((key, value) in mapOf("postsCount" to 0, "membersCount" to 0)) community.addProperty(key, value)
            community.addProperty("createdAt", now)
            community.addProperty("updatedAt", now)
            community.addProperty("isDeleted", false)
            communities[community["communityId"].asString] = community
            members[community["communityId"].asString] = mutableSetOf()
        }
        seed.getAsJsonArray("users")?.forEach { u -> newUser(u.asJsonObject["userId"].asString).add("displayName", u.asJsonObject["displayName"]) }
        seed.getAsJsonObject("members")?.entrySet()?.forEach { (id, list) -> list.asJsonArray.forEach { members.getValue(id).add(it.asString) } }
        seed.getAsJsonArray("posts")?.forEach { p ->
            val o = p.asJsonObject
            val at = Instant.now().minusSeconds(3600L * o["hoursAgo"].asInt).toString()
            posts.add(post(UUID.randomUUID().toString().replace("-", ""), o["postedUserId"].asString, o["targetId"].asString, null, "text",
                JsonObject().apply { addProperty("text", o["text"].asString) }, at))
            communities.getValue(o["targetId"].asString).let { it.addProperty("postsCount", it["postsCount"].asInt + 1) }
        }
        members.forEach { (id, set) -> communities.getValue(id).addProperty("membersCount", set.size) }
    }

    private fun membersOf(communityId: String) = members.getValue(communityId) + externalMembers(communityId)

    /** Starts on the given port of this machine (0: any free port) and returns the base URL. */
    fun start(port: Int = 0): String {
        server.start(InetAddress.getByName("localhost"), port)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    /** The push token registered for a user, if any. */
    fun pushTokenOf(userId: String): String? = devices[userId]

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(404, 400400, "Not found")
        val path = url.encodedPath.trimEnd('/')
        val method = request.method ?: "GET"
        if (method == "POST" && path == "/api/v3/sessions") return createSession(json(request))
        if (method == "GET" && path.startsWith("/files/")) {
            val file = files[path.removePrefix("/files/")] ?: return error(404, 400400, "File not found")
            return MockResponse().setBody(okio.Buffer().write(file.second))
        }
        val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
        if (method == "DELETE" && path == "/api/v1/notification") {
            devices.values.remove(url.queryParameter("deviceId"))
            return ok(JsonObject())
        }
        userId ?: return error(401, 400100, "Unauthorized")
        val parts = path.split('/')
        return when {
            method == "POST" && path == "/api/v1/notification" -> {
                devices[userId] = json(request)["token"].asString
                ok(JsonObject())
            }
            method == "POST" && path == "/api/v3/images" -> upload(request)
            method == "PUT" && path == "/api/v3/users" -> updateUser(userId, json(request))
            method == "GET" && path == "/api/v3/communities" -> queryCommunities(userId, url)
            method == "GET" && parts.size == 5 && path.startsWith("/api/v3/communities/") ->
                communities[parts[4]]?.let { ok(communityList(userId, listOf(it), null)) }
                    ?: error(404, 400400, "Community not found")
            path.startsWith("/api/v3/communities/") && (path.endsWith("/join") || path.endsWith("/leave")) ->
                joinOrLeave(userId, parts[4], path.endsWith("/join"))
            method == "GET" && path == "/api/v4/me/global-feeds" -> globalFeed(userId, url)
            method == "POST" && path == "/api/v4/posts" -> createPost(userId, json(request))
            method == "GET" && path == "/api/v4/posts" -> communityPosts(userId, url)
            method == "GET" && parts.size == 5 && path.startsWith("/api/v3/posts/") ->
                posts.firstOrNull { it["postId"].asString == parts[4] }?.let { ok(postQuery(userId, listOf(it), null)) }
                    ?: error(404, 400400, "Post not found")
            else -> error(404, 400400, "Not found")
        }
    }

    private fun createSession(body: JsonObject): MockResponse {
        val userId = body["userId"]?.asString ?: return error(400, 400000, "userId is required")
        val now = Instant.now().toString()
        val user = users[userId] ?: newUser(userId)
        body["displayName"]?.takeIf { !it.isJsonNull }?.let { user.addProperty("displayName", it.asString) }
        user.addProperty("updatedAt", now)
        val token = UUID.randomUUID().toString()
        sessions[token] = userId
        return ok(JsonObject().apply {
            addProperty("accessToken", token)
            add("users", JsonArray().apply { add(user) })
        })
    }

    private fun newUser(userId: String): JsonObject {
        val now = Instant.now().toString()
        return JsonObject().apply {
            addProperty("userId", userId)
            addProperty("createdAt", now)
            add("roles", JsonArray())
            add("permissions", JsonArray())
            add("metadata", JsonObject())
            addProperty("flagCount", 0)
            addProperty("isGlobalBan", false)
            addProperty("isDeleted", false)
            addProperty("updatedAt", now)
            users[userId] = this
        }
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val body = request.body.readByteArray()
        val contentType = request.getHeader("Content-Type") ?: ""
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return error(400, 400000, "Expected a multipart body")
        // the part named "file": its headers end at the first blank line, its bytes at the next boundary
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") }
            ?: return error(400, 400000, "No file part")
        val headers = part.substringBefore("\r\n\r\n")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val name = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: "image"
        val mime = Regex("Content-Type: *([^\r\n]+)", RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1) ?: "image/jpeg"
        val fileId = UUID.randomUUID().toString().replace("-", "")
        val now = Instant.now().toString()
        val file = JsonObject().apply {
            addProperty("fileId", fileId)
            addProperty("fileUrl", server.url("/files/$fileId").toString())
            addProperty("type", "image")
            add("attributes", JsonObject().apply {
                addProperty("name", name)
                addProperty("extension", name.substringAfterLast('.', ""))
                addProperty("size", bytes.size)
                addProperty("mimeType", mime)
                add("metadata", JsonObject())
            })
            addProperty("createdAt", now)
            addProperty("updatedAt", now)
        }
        files[fileId] = file to bytes
        return ok(JsonArray().apply { add(file) })
    }

    private fun updateUser(userId: String, body: JsonObject): MockResponse {
        val user = users.getValue(userId)
        for ((key, value) in body.entrySet()) user.add(key, value)
        user.addProperty("updatedAt", Instant.now().toString())
        return ok(JsonObject().apply {
            add("users", JsonArray().apply { add(user) })
            add("files", filesOf(listOfNotNull(user["avatarFileId"]?.takeIf { !it.isJsonNull }?.asString)))
        })
    }

    private fun queryCommunities(userId: String, url: okhttp3.HttpUrl): MockResponse {
        val keyword = url.queryParameter("keyword")?.lowercase()
        val categoryId = url.queryParameter("categoryId")
        val filter = url.queryParameter("filter")
        var list = communities.values.filter { !it["isDeleted"].asBoolean }
        if (!keyword.isNullOrEmpty()) list = list.filter { it["displayName"].asString.lowercase().contains(keyword) }
        if (!categoryId.isNullOrEmpty()) list = list.filter { c -> c.getAsJsonArray("categoryIds").any { it.asString == categoryId } }
        when (filter) {
            "member" -> list = list.filter { userId in membersOf(it["communityId"].asString) }
            "notMember" -> list = list.filter { userId !in membersOf(it["communityId"].asString) }
        }
        list = if (url.queryParameter("sortBy") == "displayName") list.sortedBy { it["displayName"].asString.lowercase() }
        else list.sortedByDescending { it["createdAt"].asString }
        val (page, next) = page(list, url.queryParameter("options[limit]"), url.queryParameter("options[token]"))
        return ok(communityList(userId, page, next))
    }

    private fun joinOrLeave(userId: String, communityId: String, join: Boolean): MockResponse {
        val community = communities[communityId] ?: return error(404, 400400, "Community not found")
        val set = members.getValue(communityId)
        if (join) set.add(userId) else set.remove(userId)
        community.addProperty("membersCount", membersOf(communityId).size)
        community.addProperty("updatedAt", Instant.now().toString())
        return ok(communityList(userId, listOf(community), null))
    }

    private fun globalFeed(userId: String, url: okhttp3.HttpUrl): MockResponse {
        val joined = members.keys.filter { userId in membersOf(it) }
        val list = posts.filter { it["parentPostId"].isJsonNull && (it["targetId"].asString in joined || it["postedUserId"].asString == userId) }
            .sortedByDescending { it["createdAt"].asString }
        val (page, next) = page(list, url.queryParameter("limit"), url.queryParameter("token"))
        return ok(postQuery(userId, page, next))
    }

    /** A community's posts, newest first (sortBy lastCreated) or oldest first (firstCreated). */
    private fun communityPosts(userId: String, url: okhttp3.HttpUrl): MockResponse {
        val list = posts.filter { it["parentPostId"].isJsonNull && it["targetId"].asString == url.queryParameter("targetId") }.sortedBy { it["createdAt"].asString }
            .let { if (url.queryParameter("sortBy") == "firstCreated") it else it.reversed() }
        val (page, next) = page(list, url.queryParameter("options[limit]"), url.queryParameter("options[token]"))
        return ok(postQuery(userId, page, next))
    }

    private fun createPost(userId: String, body: JsonObject): MockResponse {
        val targetId = body["targetId"]?.asString ?: return error(400, 400000, "targetId is required")
        val community = communities[targetId] ?: return error(404, 400400, "Community not found")
        if (userId !in membersOf(targetId)) return error(403, 400300, "Not a member of this community")
        val text = body.getAsJsonObject("data")?.get("text")?.asString ?: ""
        if (bannedWords.any { text.lowercase().contains(it) }) return error(400, 400308, "Your text contains a banned word")
        if (Regex("(https?://|www\\.)\\S+", RegexOption.IGNORE_CASE).containsMatchIn(text)) {
            return error(400, 400309, "Links are not allowed")
        }
        val now = Instant.now().toString()
        val attachments = body.getAsJsonArray("attachments") ?: JsonArray()
        val postId = UUID.randomUUID().toString().replace("-", "")
        val children = JsonArray()
        val childPosts = attachments.map { a ->
            val childId = UUID.randomUUID().toString().replace("-", "")
            children.add(childId)
            post(childId, userId, targetId, postId, a.asJsonObject["type"].asString,
                JsonObject().apply { addProperty("fileId", a.asJsonObject["fileId"].asString) }, now)
        }
        val parent = post(postId, userId, targetId, null, "text", JsonObject().apply { addProperty("text", text) }, now)
        parent.add("children", children)
        posts.add(parent)
        posts.addAll(childPosts)
        community.addProperty("postsCount", community["postsCount"].asInt + 1)
        return ok(postQuery(userId, listOf(parent), null))
    }

    private fun post(id: String, userId: String, targetId: String, parentId: String?, dataType: String, data: JsonObject, now: String) =
        JsonObject().apply {
            addProperty("postId", id)
            addProperty("path", "$targetId/post/$id")
            addProperty("targetType", "community")
            addProperty("targetId", targetId)
            addProperty("parentPostId", parentId)
            addProperty("postedUserId", userId)
            addProperty("dataType", dataType)
            add("data", data)
            add("metadata", JsonObject())
            addProperty("sharedCount", 0)
            add("reactions", JsonObject())
            addProperty("reactionCount", 0)
            addProperty("flagCount", 0)
            addProperty("commentsCount", 0)
            add("children", JsonArray())
            addProperty("isDeleted", false)
            addProperty("feedType", "published")
            add("mentionees", JsonArray())
            add("myReactions", JsonArray())
            addProperty("createdAt", now)
            addProperty("updatedAt", now)
        }

    private fun communityList(userId: String, list: List<JsonObject>, next: String?) = JsonObject().apply {
        val out = JsonArray()
        val memberships = JsonArray()
        for (c in list) {
            val copy = c.deepCopy()
            val joined = userId in membersOf(c["communityId"].asString)
            copy.addProperty("isJoined", joined)
            out.add(copy)
            memberships.add(JsonObject().apply {
                addProperty("communityId", c["communityId"].asString)
                addProperty("channelId", c["channelId"]?.asString)
                addProperty("userId", userId)
                addProperty("communityMembership", if (joined) "member" else "none")
                addProperty("isBanned", false)
                add("roles", JsonArray())
                add("permissions", JsonArray())
                addProperty("createdAt", c["createdAt"].asString)
                addProperty("updatedAt", c["updatedAt"].asString)
            })
        }
        add("communities", out)
        add("communityUsers", memberships)
        add("users", JsonArray().apply { users[userId]?.let { add(it) } })
        add("files", filesOf(list.mapNotNull { it["avatarFileId"]?.takeIf { f -> !f.isJsonNull }?.asString }))
        add("categories", JsonArray().apply {
            val ids = list.flatMap { c -> c.getAsJsonArray("categoryIds").map { it.asString } }.toSet()
            categories.filter { it.asJsonObject["categoryId"].asString in ids }.forEach { add(it) }
        })
        add("paging", paging(next))
    }

    private fun postQuery(userId: String, list: List<JsonObject>, next: String?) =
        JsonObject().apply {
            val allChildren = list.flatMap { p ->
                p.getAsJsonArray("children").mapNotNull { id -> posts.firstOrNull { it["postId"].asString == id.asString } }
            }
            add("posts", Gson().toJsonTree(list))
            add("children", Gson().toJsonTree(allChildren))
            val posters = (list + allChildren).map { it["postedUserId"].asString }.toSet() + userId
            add("users", JsonArray().apply { posters.mapNotNull { users[it] }.forEach { add(it) } })
            add("files", filesOf(allChildren.mapNotNull { it.getAsJsonObject("data")["fileId"]?.asString }))
            add("comments", JsonArray())
            val targets = list.map { it["targetId"].asString }.toSet()
            add("communities", communityList(userId, targets.mapNotNull { communities[it] }, null).getAsJsonArray("communities"))
            add("communityUsers", JsonArray())
            add("categories", JsonArray())
            add("feeds", JsonArray())
            add("polls", JsonArray())
            add("streams", JsonArray())
            add("paging", paging(next))
        }

    private fun filesOf(ids: List<String>) = JsonArray().apply { ids.mapNotNull { files[it]?.first }.forEach { add(it) } }

    private fun <T> page(list: List<T>, limit: String?, token: String?): Pair<List<T>, String?> {
        val from = token?.toIntOrNull() ?: 0
        val size = limit?.toIntOrNull() ?: list.size
        val end = minOf(list.size, from + size)
        return list.subList(minOf(from, end), end) to (if (end < list.size) end.toString() else null)
    }

    private fun paging(next: String?) = JsonObject().apply { addProperty("next", next) }

    private fun json(request: RecordedRequest): JsonObject =
        request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()

    private fun ok(body: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(status: Int, code: Int, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(JsonObject().apply { addProperty("status", "error"); addProperty("code", code); addProperty("message", message) }.toString())
}
