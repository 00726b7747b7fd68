// Starts the three stand-ins together as the app expects them on this machine: the sign-in service
// (AuthServer, https://localhost:8443/, the app's com_auth0_domain) and the REST backend (ApiServer,
// http://localhost:8089/, the app's BuildConfig.API_BASE_URL), both from account.json, and the social SDK's
// backend (SocialServer, http://localhost:8090/, BuildConfig.SOCIAL_API_URL) from communities.json, which
// counts the communities joined through the API as joined. Use start()/stop() around tests, or run main()
// to keep all three up for a manual session.
package server.api

import server.social.SocialServer
import java.io.File

object LocalServers {
    var api: ApiServer? = null; private set
    var auth: AuthServer? = null; private set
    var social: SocialServer? = null; private set

    /** Starts all three (trusting the local TLS root in this JVM first); a second call is a no-op. */
    @Synchronized
    fun start(seed: File = File("stubs/server-api/account.json"), apiPort: Int = 8089, authPort: Int = 8443, socialPort: Int = 8090) {
        if (api != null) return
        auth = AuthServer(seed).also { it.start(authPort) }
        try {
            api = ApiServer(seed).also { it.start(apiPort) }
            auth!!.regionOf = { sub -> api?.regionOf(sub) }
            social = SocialServer(File("stubs/server-social/communities.json")).also { s ->
                s.externalMembers = { id -> api!!.col("communityMemberships").values.filter { it["communityId"].asString == id }.map { it["userId"].asString }.toSet() }
                s.start(socialPort)
            }
        } catch (e: Exception) {
            stop()
            throw e
        }
    }

    @Synchronized
    fun stop() {
        api?.stop(); auth?.stop(); social?.stop()
        api = null; auth = null; social = null
    }
}

fun main(args: Array<String>) {
    LocalServers.start(File(args.firstOrNull() ?: "stubs/server-api/account.json"))
    println("API on http://localhost:8089/ , sign-in on https://localhost:8443/ , social on http://localhost:8090/ (Ctrl-C to stop)")
    Thread.currentThread().join()
}
