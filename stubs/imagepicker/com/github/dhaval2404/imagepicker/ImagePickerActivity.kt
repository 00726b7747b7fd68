// Stand-in for ImagePicker's activity (com.github.dhaval2404.imagepicker, not served): opens the
// camera, the gallery or a chooser of both, then turns the picked image into a JPEG file (turned
// upright, cropped square and scaled down if asked) and returns it as ImagePicker describes.
package com.github.dhaval2404.imagepicker

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

class ImagePickerActivity : Activity() {

    private var cameraFile: File? = null
    private val source get() = ImagePicker.Source.valueOf(intent.getStringExtra(ImagePicker.EXTRA_SOURCE) ?: ImagePicker.Source.ANY.name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraFile = savedInstanceState?.getString(STATE_CAMERA_FILE)?.let { File(it) }
        if (savedInstanceState != null) return
        if (source != ImagePicker.Source.GALLERY && cameraPermissionMissing()) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST)
        } else {
            launch()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(STATE_CAMERA_FILE, it.absolutePath) }
    }

    /** When the app declares the camera permission, the camera may only be used once it is granted. */
    private fun cameraPermissionMissing(): Boolean {
        if (Build.VERSION.SDK_INT < 23) return false
        val declared = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.contains(Manifest.permission.CAMERA) == true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return declared && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST) return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) launch()
        else if (source == ImagePicker.Source.ANY) launch(galleryOnly = true)
        else fail("Camera permission denied")
    }

    private fun cameraIntent(): Intent {
        val file = File(ImagePickerFileProvider.pickerDir(this), "CAM_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        val uri = ImagePickerFileProvider.uriFor(this, file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            clipData = ClipData.newRawUri("", uri)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun galleryIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)

    private fun launch(galleryOnly: Boolean = false) {
        // When source is ANY, this stub offers a system chooser of gallery and camera, where the
        // library shows its own dialog for picking one.
        val intent = when {
            galleryOnly || source == ImagePicker.Source.GALLERY -> galleryIntent()
            source == ImagePicker.Source.CAMERA -> cameraIntent()
            else -> Intent.createChooser(galleryIntent(), null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent()))
        }
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, PICK_REQUEST)
        } catch (e: ActivityNotFoundException) {
            fail(if (source == ImagePicker.Source.CAMERA) "Camera app not found" else "Gallery app not found")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK_REQUEST) return
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED, Intent().putExtra(ImagePicker.EXTRA_ERROR, "Task Cancelled"))
            finish()
            return
        }
        // A gallery pick brings its Uri; the camera wrote to the file it was given.
        val picked: Uri? = data?.data ?: cameraFile?.takeIf { it.length() > 0 }?.let { Uri.fromFile(it) }
        if (picked == null) {
            fail("Failed to get the image")
            return
        }
        Thread {
            val result = try {
                Intent().also { out ->
                    val file = process(picked)
                    out.data = ImagePickerFileProvider.uriFor(this, file)
                    out.putExtra(ImagePicker.EXTRA_FILE_PATH, file.absolutePath)
                }
            } catch (e: Exception) {
                null.also { runOnUiThread { fail(e.message ?: "Failed to read the image") } }
            }
            if (result != null) runOnUiThread {
                setResult(RESULT_OK, result)
                finish()
            }
        }.start()
    }

    private fun fail(message: String) {
        setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, message))
        finish()
    }

    private fun process(uri: Uri): File {
        val crop = intent.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)
        val maxW = intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0)
        val maxH = intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0)

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error("The picked file is not an image")
        // Decode at the smallest power-of-two reduction that still covers the wanted size.
        var sample = 1
        if (maxW > 0 && maxH > 0) {
            while (bounds.outWidth / (sample * 2) >= maxW && bounds.outHeight / (sample * 2) >= maxH) sample *= 2
        }
        var bitmap = contentResolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: error("The picked file is not an image")

        val rotation = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (rotation != 0) bitmap = transform(bitmap, Matrix().apply { postRotate(rotation.toFloat()) })
        // The crop here is an automatic centred square, where the library instead opens an
        // interactive crop screen (uCrop) for the user.
        if (crop && bitmap.width != bitmap.height) {
            val side = min(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        if (maxW > 0 && maxH > 0 && (bitmap.width > maxW || bitmap.height > maxH)) {
            val scale = min(maxW.toFloat() / bitmap.width, maxH.toFloat() / bitmap.height)
            bitmap = Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true)
        }

        val out = File(ImagePickerFileProvider.pickerDir(this), "IMG_${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        cameraFile?.delete()
        return out
    }

    private fun transform(bitmap: Bitmap, matrix: Matrix) =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

    private companion object {
        const val PICK_REQUEST = 1
        const val PERMISSION_REQUEST = 2
        const val STATE_CAMERA_FILE = "state.camera_file"
    }
}
