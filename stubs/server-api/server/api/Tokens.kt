// Stand-in for the keys of the sign-in service (Auth0 tenant) and for the TLS it is reached over,
// which can't be had here: one RSA key pair per run that signs the RS256 tokens the sign-in server
// issues (its public half served as JWKS, and used by the API server to check bearer tokens), and a
// local certificate authority whose certificate for "localhost" the sign-in server serves; trust() makes
// this JVM trust that authority (default SSLContext and javax.net.ssl.trustStore), as a device trusts
// the real tenant's certificate.
package server.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object Tokens {
    const val KEY_ID = "talveno-local-1"
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val url = Base64.getUrlEncoder().withoutPadding()

    /** An RS256 JWT of the given claims. */
    fun sign(claims: JsonObject): String {
        val header = JsonObject().apply {
            addProperty("alg", "RS256"); addProperty("typ", "JWT"); addProperty("kid", KEY_ID)
        }
        val input = url.encodeToString(header.toString().toByteArray()) + "." + url.encodeToString(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(input.toByteArray()) }.sign()
        return input + "." + url.encodeToString(signature)
    }

    /** The claims of a token signed here and not yet expired; null otherwise. */
    fun verify(token: String): JsonObject? = try {
        val parts = token.split('.')
        val ok = parts.size == 3 && Signature.getInstance("SHA256withRSA").run {
            initVerify(keys.public); update("${parts[0]}.${parts[1]}".toByteArray()); verify(Base64.getUrlDecoder().decode(parts[2]))
        }
        val claims = if (ok) JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject else null
        claims?.takeIf { (it["exp"]?.asLong ?: 0) > System.currentTimeMillis() / 1000 }
    } catch (e: Exception) {
        null
    }

    /** The public key as a JSON Web Key Set. */
    fun jwks(): JsonObject {
        val key = keys.public as RSAPublicKey
        fun b64(n: BigInteger) = url.encodeToString(n.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it })
        val jwk = JsonObject().apply {
            addProperty("kty", "RSA"); addProperty("use", "sig"); addProperty("alg", "RS256"); addProperty("kid", KEY_ID)
            addProperty("n", b64(key.modulus)); addProperty("e", b64(key.publicExponent))
        }
        return JsonObject().apply { add("keys", com.google.gson.JsonArray().apply { add(jwk) }) }
    }
}

object LocalTls {
    private val root: HeldCertificate = HeldCertificate.Builder()
        .certificateAuthority(0).commonName("Talveno local test root").build()
    private val localhost: HeldCertificate = HeldCertificate.Builder()
        .commonName("localhost").addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1")
        .signedBy(root).build()

    /** What an https server on localhost presents. */
    val serverCertificates: HandshakeCertificates =
        HandshakeCertificates.Builder().heldCertificate(localhost, root.certificate).build()

    /** Client side: the local root plus the platform's usual roots. */
    val clientCertificates: HandshakeCertificates =
        HandshakeCertificates.Builder().addTrustedCertificate(root.certificate).addPlatformTrustedCertificates().build()

    @Volatile private var trusted = false

    /**
     * Makes this JVM trust the local root: default SSLContext and HttpsURLConnection factory, and a
     * trust store file named by javax.net.ssl.trustStore, which TrustManagerFactory.init(null) (the
     * default of OkHttp clients built without their own trust manager) reads.
     */
    @Synchronized
    fun trust() {
        if (trusted) return
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        store.setCertificateEntry("talveno-local-root", root.certificate)
        val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()
        platform.acceptedIssuers.forEachIndexed { i, cert -> store.setCertificateEntry("platform-$i", cert) }
        val file = File.createTempFile("talveno-local-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val context: SSLContext = clientCertificates.sslContext()
        // the JDK's TLS classes set themselves up once per JVM from the security providers present then:
        // done here, before Robolectric adds its own, TLS keeps working for the app it runs
        context.socketFactory.createSocket().close()
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        trusted = true
    }
}
