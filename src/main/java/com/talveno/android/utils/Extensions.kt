/*
 * Helpers that read custom claims from the ID token, show image files upright using their EXIF
 * rotation, set fields by reflection, capitalize strings and open a survey page. checkRegion and
 * isDemo each decode the token on their own, and checkRegion also stores the region it finds
 * through the given LocalDataManager.
 */
package com.talveno.android.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.widget.ImageView

import androidx.camera.core.impl.utils.Exif

import com.auth0.android.jwt.JWT
import com.auth0.android.result.Credentials
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.feature.account.web.WebViewActivity

import java.io.File

import timber.log.Timber

fun Credentials.checkRegion(localDataManager: LocalDataManager): CountryRegion? {
    var countryRegion: CountryRegion? = null
    try {
        val region = JWT(idToken).getClaim("https://talveno.com/region").asString()
        Timber.d("RAW REGION STRING: $region")
        // A missing claim becomes "", which valueOf rejects, so an absent or unknown region ends
        // in the catch and returns null. The two saves run only after a successful match.
        countryRegion = CountryRegion.valueOf(region ?: "").checkDemo(isDemo())
        localDataManager.saveObject("keyRegion", countryRegion.name)
        localDataManager.saveObject("keyHasSetRegion", true)
        Timber.d("REGION ENUM: $countryRegion")
    } catch (e: Exception) {
        countryRegion = null
    }
    return countryRegion
}

/**
 * An absent or non-boolean claim yields null, and the elvis turns that into false.
 */
fun Credentials.isDemo(): Boolean = JWT(idToken).getClaim("https://talveno.com/demo").asBoolean().apply {
    Timber.d("IS DEMO: $this")
} ?: false

fun ImageView.loadImageFromFile(file: File) {

    val bmp = BitmapFactory.decodeFile(file.toString())

    val exif = try {
        Exif.createFromFile(file)
    } catch (e: Exception) {
        null
    }

    // A null Exif also takes this branch, and then it rotates by 0 degrees.
    if (exif?.rotation != 0) {
        Timber.w("Need to rotate ${exif?.rotation}")
        val matrix = Matrix()
        matrix.postRotate((exif?.rotation ?: 0).toFloat())
        val rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        setImageBitmap(rotated)
    } else {
        Timber.w("No rotation needed")
        setImageBitmap(bmp)
    }
}

// Returns the modified field, or Unit if it could not be set.
inline fun <reified T : Any> T.setPrivateField(name: String, value: Any?): Any = try {
    // The class comes from the reified static type, and getDeclaredField finds only fields
    // declared on that class itself, not inherited ones. Any lookup or access failure yields Unit.
    val c: Class<Any> = T::class.java as Class<Any>
    c.getDeclaredField(name).also { f ->
        f.isAccessible = true
        f.set(this, value)
    }
} catch (ex: Exception) {
    Unit
}

/**
 * Only the first character is uppercased, so "survey" becomes "Survey". An empty string is
 * returned unchanged.
 */
fun String.upperCaseFirstChar() = if (isNotEmpty()) {
    this.substring(0, 1).uppercase() +
            substring(1)
} else {
    this
}

fun Activity.startSurveyActivity(requestCode: Int) {
    val surveyUrl = "https://survey.example/select-condition/"

    // If no app can take the view intent, the call throws and the page opens in WebViewActivity
    // instead. It uses the same request code, so the result comes back the same way.
    try {
        startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl)), requestCode)
    } catch (e: Exception) {
        val intent = Intent(this, WebViewActivity::class.java).apply {
            putExtra("argTitle", getString(R.string.perx_survey))
            putExtra("argUrl", surveyUrl)
        }

        startActivityForResult(intent, requestCode)
    }
}
