// Stand-in for the app's sign-in service (an Auth0 tenant), which can't be had here: a small https
// server on this machine (okhttp's MockWebServer with its own dispatcher, TLS from LocalTls) answering
// what the Auth0 library calls: email login (POST /oauth/token, grant_type password or password-realm),
// sign-up (POST /dbconnections/signup), token refresh (grant_type refresh_token), the browser login
// (GET /authorize, then grant_type authorization_code with PKCE), the signing keys
// (/.well-known/jwks.json), /userinfo and /v2/logout. It issues RS256 tokens (Tokens) whose ID token
// carries the claims the app reads (sub, https://talveno.com/region, https://talveno.com/demo).
// The one account it starts with (email, password, region) comes from the "login" part of account.json;
// sign-ups are kept in memory, their region the one the API learnt (regionOf) once the member chose it.
// A wrong password is refused as Auth0 refuses it (403 invalid_grant).
package server.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

class AuthServer(seedFile: File = File("stubs/server-api/account.json")) : Dispatcher() {

    private class Account(val sub: String, val email: String, val password: String, val region: String, val demo: Boolean)
    private class Grant(val account: Account, val clientId: String, val scope: String, val audience: String?,
                        val nonce: String? = null, val challenge: String? = null, val redirectUri: String? = null)

    private val server = MockWebServer().also { it.dispatcher = this }
    private val accounts = LinkedHashMap<String, Account>()      // by lower-case email
    private val codes = HashMap<String, Grant>()
    private val refreshTokens = HashMap<String, Grant>()
    private var issuer = "https://localhost:8443/"

    /** The region the API keeps for a sign-in id (set with PUT users/me), for accounts signed up without one. */
    var regionOf: (String) -> String? = { null }

    init {
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        val login = seed.getAsJsonObject("login")
        val email = login["email"].asString
        accounts[email.lowercase()] = Account(seed.getAsJsonObject("user")["auth0Id"].asString, email,
            login["password"].asString, login["region"].asString, login["demo"]?.asBoolean ?: false)
    }

    /** Starts with TLS on localhost (8443 is the app's com_auth0_domain) and returns the base URL. */
    fun start(port: Int = 8443): String {
        LocalTls.trust()
        server.useHttps(LocalTls.serverCertificates.sslSocketFactory(), false)
        server.start(InetAddress.getByName("localhost"), port)
        issuer = "https://localhost:${server.port}/"
        return issuer
    }

    fun stop() = server.shutdown()

    /** What a password login of this account answers (the token response JSON), for tests that skip the login screen. */
    @Synchronized
    fun credentialsFor(email: String, clientId: String = "talveno-android-local"): String {
        val account = accounts[email.lowercase()] ?: error("No account $email")
        return issue(Grant(account, clientId, "openid profile email offline_access", "http://localhost:8089/")).getBody()!!.readUtf8()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return oauthError(404, "not_found", "Not found")
        return try { route(request, url) } catch (e: Exception) { oauthError(400, "invalid_request", e.message ?: "Bad request") }
    }

    private fun route(request: RecordedRequest, url: okhttp3.HttpUrl): MockResponse {
        return when (request.method to url.encodedPath.trimEnd('/')) {
            "POST" to "/oauth/token" -> token(params(request))
            "POST" to "/dbconnections/signup" -> signUp(params(request))
            "GET" to "/authorize" -> authorize(url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" })
            "GET" to "/.well-known/jwks.json" -> json(200, Tokens.jwks())
            "GET" to "/userinfo" -> userInfo(request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())
            "GET" to "/v2/logout" -> url.queryParameter("returnTo")?.let { MockResponse().setResponseCode(302).setHeader("Location", it) }
                ?: MockResponse().setResponseCode(200)
            else -> oauthError(404, "not_found", "Not found")
        }
    }

    private fun token(p: Map<String, String>): MockResponse {
        val clientId = p["client_id"] ?: ""
        return when (p["grant_type"]) {
            "password", "http://auth0.com/oauth/grant-type/password-realm" -> {
                val account = accounts[p["username"]?.lowercase() ?: ""]
                if (account == null || account.password != p["password"])
                    return oauthError(403, "invalid_grant", "Wrong email or password.")
                issue(Grant(account, clientId, p["scope"] ?: "openid", p["audience"]))
            }
            "refresh_token" -> {
                val grant = refreshTokens[p["refresh_token"] ?: ""]
                    ?: return oauthError(403, "invalid_grant", "Unknown or invalid refresh token.")
                issue(Grant(grant.account, grant.clientId, p["scope"] ?: grant.scope, grant.audience), refresh = false)
            }
            "authorization_code" -> {
                val grant = codes.remove(p["code"] ?: "") ?: return oauthError(403, "invalid_grant", "Invalid authorization code")
                val verifier = p["code_verifier"]
                if (grant.challenge != null && (verifier == null || s256(verifier) != grant.challenge))
                    return oauthError(403, "invalid_grant", "Failed PKCE verification")
                if (grant.redirectUri != null && p["redirect_uri"] != null && p["redirect_uri"] != grant.redirectUri)
                    return oauthError(403, "invalid_grant", "Redirect URI mismatch")
                issue(grant)
            }
            else -> oauthError(403, "unsupported_grant_type", "Unsupported grant type: ${p["grant_type"]}")
        }
    }

    private fun issue(grant: Grant, refresh: Boolean = true): MockResponse {
        val now = System.currentTimeMillis() / 1000
        val a = grant.account
        val access = JsonObject().apply {
            addProperty("iss", issuer); addProperty("sub", a.sub); addProperty("azp", grant.clientId)
            addProperty("aud", grant.audience ?: "${issuer}userinfo"); addProperty("scope", grant.scope)
            addProperty("iat", now); addProperty("exp", now + 86400)
            addProperty("https://talveno.com/email", a.email)
        }
        val id = JsonObject().apply {
            addProperty("iss", issuer); addProperty("sub", a.sub); addProperty("aud", grant.clientId)
            addProperty("iat", now); addProperty("exp", now + 36000)
            addProperty("email", a.email); addProperty("email_verified", true)
            addProperty("name", a.email); addProperty("nickname", a.email.substringBefore('@'))
            addProperty("https://talveno.com/region", a.region.ifEmpty { regionOf(a.sub) ?: "" }); addProperty("https://talveno.com/demo", a.demo)
            grant.nonce?.let { addProperty("nonce", it) }
        }
        val body = JsonObject().apply {
            addProperty("access_token", Tokens.sign(access)); addProperty("id_token", Tokens.sign(id))
            addProperty("token_type", "Bearer"); addProperty("expires_in", 86400); addProperty("scope", grant.scope)
        }
        if (refresh && grant.scope.split(' ').contains("offline_access")) {
            val refreshToken = UUID.randomUUID().toString().replace("-", "")
            refreshTokens[refreshToken] = grant
            body.addProperty("refresh_token", refreshToken)
        }
        return json(200, body)
    }

    private fun signUp(p: Map<String, String>): MockResponse {
        val email = p["email"]?.trim() ?: ""
        val password = p["password"] ?: ""
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email) || accounts.containsKey(email.lowercase()))
            return signUpError("invalid_signup", "Invalid sign up", "BadRequestError")
        if (password.length < 8 || password.none { it.isDigit() } || password.none { it.isUpperCase() })
            return signUpError("invalid_password", "PasswordStrengthError: Password is too weak", "PasswordStrengthError")
        // a new account has no region yet: the app asks for one and keeps it
        val account = Account("auth0|" + UUID.randomUUID().toString().replace("-", "").take(24), email, password, "", false)
        accounts[email.lowercase()] = account
        return json(200, JsonObject().apply {
            addProperty("_id", account.sub.removePrefix("auth0|")); addProperty("email", email); addProperty("email_verified", false)
            p["username"]?.let { addProperty("username", it) }
        })
    }

    /**
     * The browser login: the hosted login page is not played here; the account named by login_hint
     * (the seeded account when none is named) signs in, and the browser goes back to redirect_uri
     * with a one-time code, as after a successful login.
     */
    private fun authorize(q: Map<String, String>): MockResponse {
        val redirect = q["redirect_uri"] ?: return oauthError(400, "invalid_request", "Missing redirect_uri")
        val account = q["login_hint"]?.let { accounts[it.lowercase()] } ?: accounts.values.first()
        val code = UUID.randomUUID().toString().replace("-", "")
        codes[code] = Grant(account, q["client_id"] ?: "", q["scope"] ?: "openid", q["audience"], q["nonce"],
            q["code_challenge"], redirect)
        fun enc(v: String) = URLEncoder.encode(v, "UTF-8")
        val location = redirect + (if (redirect.contains('?')) "&" else "?") + "code=" + enc(code) + (q["state"]?.let { "&state=" + enc(it) } ?: "")
        return MockResponse().setResponseCode(302).setHeader("Location", location)
    }

    private fun userInfo(token: String?): MockResponse {
        val claims = token?.let { Tokens.verify(it) } ?: return oauthError(401, "invalid_token", "Invalid token")
        val account = accounts.values.firstOrNull { it.sub == claims["sub"].asString }
            ?: return oauthError(401, "invalid_token", "Invalid token")
        return json(200, JsonObject().apply {
            addProperty("sub", account.sub); addProperty("email", account.email); addProperty("email_verified", true)
            addProperty("name", account.email)
        })
    }

    /** Auth0 clients send JSON; form bodies are read too. */
    private fun params(request: RecordedRequest): Map<String, String> {
        val text = request.body.readUtf8()
        if (text.trimStart().startsWith("{")) {
            return JsonParser.parseString(text).asJsonObject.entrySet()
                .filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
        }
        return text.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    private fun s256(verifier: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun json(code: Int, body: JsonObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun oauthError(code: Int, error: String, description: String) = json(code, JsonObject().apply {
        addProperty("error", error); addProperty("error_description", description)
    })

    private fun signUpError(code: String, description: String, name: String) = json(400, JsonObject().apply {
        addProperty("name", name); addProperty("code", code); addProperty("description", description); addProperty("statusCode", 400)
    })
}
