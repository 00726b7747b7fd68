/*
 * Shows a PDF stored on the device and lets the user share it. setupViews reads the file path from
 * the launching intent, keeps it in pdfFile and passes the same File to the PDFView loader. When
 * the share menu item is chosen, sharePdf reads pdfFile again, turns it into a content URI through
 * FileProvider and sends it through a system chooser.
 */
package com.talveno.android.feature.health.hub.healthsummary

import android.content.Intent
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity

import java.io.File

import timber.log.Timber

/**
 * Intent extra key under which the caller passes the file path as a String.
 */
const val ARG_PDF_PATH = "argPdfPath"

/**
 * Item id for the share action, matched in onOptionsItemSelected.
 */
private const val SHARE_ID = 3

class PdfVisualizerActivity : BaseActivity() {

    private var pdfFile: File? = null


    override fun initializeViewModels() {

    }

    override fun setContentView() {
        setContentView(R.layout.activity_pdf_visualizer)
    }

    override fun setupViews() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.my_perx_health_summary)
        }

        val pdfPath = intent.getStringExtra(ARG_PDF_PATH)

        // The path extra is required; if it is absent, the !! throws a NullPointerException during
        // setup.
        pdfFile = File(pdfPath!!)

        Timber.d("Loading pdf from $pdfPath")

        val pdfView = findViewById<PDFView>(R.id.pdfViewer)
        // The builder only configures the load; errors and success are logged, and nothing renders
        // until load() is called.
        val pdf = pdfView.fromFile(pdfFile)
            .onError { throwable ->
                Timber.d("Error loading pdf")
                Timber.e(throwable)
            }
            .onLoad { Timber.d("PDF Loaded!") }

        pdf.load()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, SHARE_ID, Menu.NONE, getString(R.string.share))?.apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)?.apply {
                setIcon(R.drawable.ic_share)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        if (item.itemId == SHARE_ID) {
            sharePdf()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun sharePdf() {
        Timber.d("Sharing option")
        // pdfFile is null until setupViews has run, in which case no share happens.
        pdfFile?.let { file ->
            val photoURI = FileProvider.getUriForFile(
                this,
                "com.talveno.android.provider",
                file
            )
            // FileProvider.getUriForFile throws IllegalArgumentException if the authority is not
            // declared or the file lies outside the provider's configured paths.
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                data = photoURI
                putExtra(Intent.EXTRA_STREAM, photoURI)
                type = "application/pdf"
                // Lets the app the user picks read the content URI without holding storage
                // permission.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }

}
