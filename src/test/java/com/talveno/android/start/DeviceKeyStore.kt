// The device's keystore and its unlock screen, as a phone has them. The keystore is the provider "AndroidKeyStore":
// its KeyStore keeps this device's keys in memory (they go with the device, across reboot), and its KeyPairGenerator
// makes RSA pairs under the alias of the KeyGenParameterSpec it is given, each with its self-signed certificate. It
// serves what the sign-in library's secure credential store asks of it; the ciphers that use the keys are the JDK's.
// The unlock screen is what KeyguardManager.createConfirmDeviceCredentialIntent starts: the person unlocks (allow) or
// cancels it (deny).
package com.talveno.android.start

import android.app.Activity
import android.content.Intent
import android.security.keystore.KeyGenParameterSpec
import org.robolectric.Shadows.shadowOf
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "the device's keystore, in memory") {

    private val keyEntries = ConcurrentHashMap<String, KeyStore.PrivateKeyEntry>()

    init {
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
            override fun newInstance(parameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
            override fun newInstance(parameter: Any?): Any = Generator()
        })
    }

    /** Before the app starts: this device's keystore is the one the app finds. */
    fun install() {
        Security.removeProvider(name)
        Security.addProvider(this)
    }

    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}  // the device's keys are at hand
        override fun engineContainsAlias(alias: String) = keyEntries.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keyEntries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keyEntries[alias]?.privateKey
        override fun engineGetCertificate(alias: String): Certificate? = keyEntries[alias]?.certificate
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = keyEntries[alias]?.certificateChain
        override fun engineGetCertificateAlias(cert: Certificate): String? = keyEntries.entries.firstOrNull { it.value.certificate == cert }?.key
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineDeleteEntry(alias: String) { keyEntries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keyEntries.keys.toList())
        override fun engineSize() = keyEntries.size
        // its keys are made inside it, by its KeyPairGenerator, and never leave the device
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw KeyStoreException("keys are made by the keystore's KeyPairGenerator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw KeyStoreException("keys are made by the keystore's KeyPairGenerator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("keys are made by the keystore's KeyPairGenerator")
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("the device's keystore is not written out")
    }

    private inner class Generator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) = throw InvalidAlgorithmParameterException("a KeyGenParameterSpec names the key's alias")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("not a KeyGenParameterSpec: $params")
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("not initialized")
            val pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(spec.keySize.takeIf { it > 0 } ?: 2048) }.generateKeyPair()
            keyEntries[spec.keystoreAlias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf(certificate(pair, spec)))
            return pair
        }
    }

    /** The pair's self-signed X.509 certificate, with the spec's subject, serial number and dates (Bouncy Castle's generator, which Robolectric brings). */
    @Suppress("DEPRECATION")
    private fun certificate(pair: KeyPair, spec: KeyGenParameterSpec): Certificate = org.bouncycastle.x509.X509V3CertificateGenerator().run {
        setSerialNumber(spec.certificateSerialNumber)
        setSubjectDN(spec.certificateSubject)
        setIssuerDN(spec.certificateSubject)
        setNotBefore(spec.certificateNotBefore)
        setNotAfter(spec.certificateNotAfter)
        setPublicKey(pair.public)
        setSignatureAlgorithm("SHA256withRSA")
        generate(pair.private)
    }
}

/** The device's unlock screen, started for a result by the app: kept until the person unlocks (allow) or cancels it (deny). */
class UnlockScreen(private val device: Device) {
    private var asked: Pair<Intent, Activity>? = null

    /** The app starts the unlock screen: it is kept to be answered. */
    fun ask(intent: Intent, caller: Activity): Boolean {
        if (intent.action != "android.app.action.CONFIRM_DEVICE_CREDENTIAL") return false
        asked = intent to caller
        return true
    }

    /** Answers it, if it is asked: the device unlocked (allow), or the screen cancelled (deny). */
    fun answer(allow: Boolean): Boolean {
        val (intent, caller) = asked ?: return false
        asked = null
        shadowOf(caller).receiveResult(intent, if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        device.run(1000)
        return true
    }

    /** What `show` says of it: its title and text. */
    fun describe() = asked?.first?.let { "  unlock screen asked: \"${it.getCharSequenceExtra("android.app.extra.TITLE") ?: ""}\" \"${it.getCharSequenceExtra("android.app.extra.DESCRIPTION") ?: ""}\"  (allow | deny)" }
}
