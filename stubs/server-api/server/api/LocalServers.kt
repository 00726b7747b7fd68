// Starts the two stand-ins together as the app expects them on this machine: the sign-in service
// (AuthServer, https://localhost:8443/, the app's com_auth0_domain) and the REST backend (ApiServer,
// http://localhost:8089/, the app's BuildConfig.API_BASE_URL), both from account.json. Use start()/stop()
// around tests, or run main() to keep both up for a manual session.
package server.api

import java.io.File

object LocalServers {
    var api: ApiServer? = null; private set
    var auth: AuthServer? = null; private set

    /** Starts both (trusting the local TLS root in this JVM first); a second call is a no-op. */
    @Synchronized
    fun start(seed: File = File("stubs/server-api/account.json"), apiPort: Int = 8089, authPort: Int = 8443) {
        if (api != null) return
        auth = AuthServer(seed).also { it.start(authPort) }
        try {
            api = ApiServer(seed).also { it.start(apiPort) }
        } catch (e: Exception) {
            auth?.stop(); auth = null
            throw e
        }
    }

    @Synchronized
    fun stop() {
        api?.stop(); auth?.stop()
        api = null; auth = null
    }
}

fun main(args: Array<String>) {
    LocalServers.start(File(args.firstOrNull() ?: "stubs/server-api/account.json"))
    println("API on http://localhost:8089/ , sign-in on https://localhost:8443/ (Ctrl-C to stop)")
    Thread.currentThread().join()
}
