/*
 * Shows the health summary screen, downloads the user's summary PDF into the public Downloads
 * folder and offers to open it in PdfVisualizerActivity. A tap checks write permission, asks
 * UserViewModel for an export, then gives its URL and date to DownloadManager. The
 * BroadcastReceiver, registered between onStart and onStop, matches the completion broadcast to
 * the enqueued id and checks its status. The receiver's downloadId and fullPathName are the state
 * shared by enqueueing, completion and later taps. A second path through the Fetch library
 * downloads to the same folder and reports through its own listener.
 */
package com.talveno.android.feature.health.hub.healthsummary

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserStatsExport
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request

import java.io.File

import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

import timber.log.Timber

class HealthSummaryActivity : BaseActivity() {

    /**
     * lateinit and read right after super.onCreate, so it must already be assigned by then;
     * initializeViewModels is the only shown place that assigns it.
     */
    lateinit var userViewModel: UserViewModel

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * this screen's storage request re-enters downloadSummary.
     */
    private val REQUEST_WRITE_EXTERNAL = 201

    private val PDF_PREFIX = "Perx-Health-Summary"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The empty observer keeps the user LiveData active, so setupViews can read its current
        // value synchronously; the share card is hidden only if that value is already loaded when
        // setupViews runs.
        userViewModel.getUserWithBehavior()?.observe(this, Observer {})
    }

    override fun initializeViewModels() {
        userViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_health_summary)
    }

    override fun setupViews() {

        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.my_perx_health_summary)

        findViewById<Button>(R.id.downloadSummaryBtn).setOnClickListener { downloadSummary() }

        findViewById<TextView>(R.id.goToShareInfoBtn).setOnClickListener { goToShareInfo() }

        if (userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true) {
            findViewById<CardView>(R.id.shareInfoContainer).toGoneVisibility()
        }
    }

    /**
     * Kept as one instance so the id and path written when a download is enqueued are the ones
     * checked when the completion broadcast arrives.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {

        var downloadId: Long? = null

        var fullPathName: String? = null

        override fun onReceive(context: Context?, intent: Intent?) {


            // The -1 default keeps broadcasts without an id from matching a real enqueued id;
            // downloads started by other apps carry other ids and are ignored.
            if(downloadId == intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {

                hideLoading()

                val downloadManager = this@HealthSummaryActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // use closes the cursor; success needs a row for this id whose status column is
                // exactly STATUS_SUCCESSFUL, so a failed or missing row counts as failure.
                val succeeded = downloadManager.query(DownloadManager.Query().setFilterById(downloadId ?: return)).use { cursor ->
                    cursor != null && cursor.moveToFirst() &&
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                }

                if (!succeeded) {
                    fullPathName = null
                    showMessage(getString(R.string.sorry), getString(R.string.error_downloading_health_summary))
                    return
                }

                Timber.d("The pdf is downloaded: $fullPathName")

                fullPathName?.let { pdfFilePath ->
                    showViewPdfDialog(pdfFilePath)
                }
            }

        }
    }

    private fun downloadSummary() {

        Timber.d("Downloading summary")

        AnalyticsHelper.trackEvent(AnalyticsEvents.SUMMARY_DOWNLOAD)

        // When permission is missing, this method ends after the request;
        // onRequestPermissionsResult calls it again on grant, which also tracks the analytics
        // event a second time.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_WRITE_EXTERNAL
            )
        } else {

            // fullPathName is set at enqueue time and cleared if that download fails, so after one
            // download has started in this activity, a later tap shows the dialog for that file and
            // does not download again unless it failed.
            onDownloadComplete.fullPathName?.let {
                showViewPdfDialog(it)
                return
            }

            showLoading()

            // The export is requested through the view model, and the loading indicator shown just
            // before is hidden in onHealthSummaryReady.
            userViewModel.getHealthSummary().observe(this, Observer { response ->
                onHealthSummaryReady(response)
            })
        }
    }

    override fun onStart() {
        super.onStart()

        Timber.d("Registering receiver")

        // Completion broadcasts that arrive while the activity is stopped are not received here,
        // so no dialog is shown for them.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStop() {

        Timber.d("Unregistering receiver")

        // Must pair with the registration in onStart; unregistering a receiver that was not
        // registered throws.
        unregisterReceiver(onDownloadComplete)

        super.onStop()
    }

    private fun onHealthSummaryReady(userStatsExportResponse: ApiResponse<UserStatsExport>) {

        hideLoading()

        if (userStatsExportResponse.isSuccess) {

            Timber.d("The response is ready!: ${userStatsExportResponse.data}")

            // A successful response must carry both url and date; the !! asserts make a null in
            // either throw instead of downloading.
            downloadWithDownloadMManager(userStatsExportResponse.data?.url!!, userStatsExportResponse.data?.date!!)

        } else {

            showMessage(getString(R.string.sorry), userStatsExportResponse.message)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == REQUEST_WRITE_EXTERNAL) {

            // Only the first result is checked, which is the write permission, because it is
            // listed first in the request.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                downloadSummary()

            } else {

                val dialog = ConfirmationDialogFragment.newInfoInstance(
                    getString(R.string.sorry),
                    getString(R.string.need_write_permission_to_download_summary),
                    getString(R.string.grant_permission),
                    getString(R.string.dismiss)
                )

                dialog.confirmationListener = object : ConfirmationListener {

                    override fun onPositiveClick() {

                        // The settings screen for this package lets the user grant the permission
                        // by hand, and the next tap then passes the check.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        val pkg = packageName

                        intent.data = Uri.fromParts("package", pkg, null)

                        startActivity(intent)
                    }

                    override fun onNegativeClick() {

                    }
                }

                showDialog(dialog)
            }
        }

        // super is called for every request code, after this screen's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs on the main thread from the summary observer, so the receiver fields are set before any
     * completion broadcast can be delivered.
     */
    private fun downloadWithDownloadMManager(fileUrl: String, date: String) {

        showLoading()

        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val fileName = getFileName(date)

        // Same directory and file name as the DownloadManager destination below, so this path
        // names the file the download writes.
        val downloadPdfFile = File(dir, fileName)

        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        val downloadUrl = Uri.parse(fileUrl)

        val request = DownloadManager.Request(downloadUrl)

        val downloadId = request.setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName
            ).
            let {
                // The path is stored before enqueue and the id right after; the receiver needs
                // both, the id to match the broadcast and the path to open the file.
                onDownloadComplete.fullPathName = downloadPdfFile.path

                downloadManager.enqueue(it)
            }

        onDownloadComplete.downloadId = downloadId
    }

    private fun getFileName(date: String): String {

        // The time suffix keeps names apart across downloads started in different seconds; at
        // 14:07:09 the name ends in -140709.pdf after PDF_PREFIX and the date.
        val time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"))

        return "$PDF_PREFIX-$date-$time.pdf"
    }

    /**
     * Downloads through Fetch instead of DownloadManager, so the receiver's id is not involved:
     * completion and errors come through the listener added below.
     */
    private fun downloadWithFetch(fileUrl: String, date: String) {

        showLoading()

        val fetchConfiguration = FetchConfiguration.Builder(this)
            .build()

        val fetch = Fetch.getInstance(fetchConfiguration)

        val fileName = getFileName(date)

        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val downloadPdfFile = File(path, fileName)

        Timber.d("The downloads folder is $path")

        Timber.d("The old downloads folder is ${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}")

        downloadPdfFile.exists()

        val fileValues = ContentValues().apply {

            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            Timber.d("Doing And Q stuff")

            // On Q and later, a MediaStore Downloads row is inserted with the file's name and PDF
            // type, and the returned URI is only logged.
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileValues).let { uri ->
                Timber.d("The uri is: $uri")
                Timber.d("the path is: ${uri?.path}")
                Timber.d("The gson is: ${Gson().toJson(uri)}")
            }
        } else {
            TODO("VERSION.SDK_INT < Q")
        }

        val request = Request(fileUrl, downloadPdfFile.path)

        fetch.addListener(object : AbstractFetchListener() {

            override fun onCompleted(download: Download) {
                super.onCompleted(download)

                // Stores the path here as well, so later taps show the dialog for this file
                // instead of downloading again.
                onDownloadComplete.fullPathName = downloadPdfFile.path

                Timber.d("Download complete")

                hideLoading()

                // Scanning registers the new file with the media store, so other apps can see it
                // in Downloads.
                MediaScannerConnection.scanFile(
                    this@HealthSummaryActivity,
                    arrayOf(downloadPdfFile.path),
                    null
                ) { path, uri ->
                    Timber.d("On scan  completed: $path")
                }

                onDownloadComplete.fullPathName?.let { pdfFilePath ->
                    showViewPdfDialog(pdfFilePath)
                }
            }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                super.onError(download, error, throwable)

                hideLoading()

                Timber.d("Download on error: $error")

                Timber.e(throwable)

                showMessage(getString(R.string.sorry), getString(R.string.error_downloading_health_summary))
            }
        })

        // The two callbacks report only whether the request was queued; the download's result
        // arrives through the listener above.
        fetch.enqueue(request, {

            Timber.d("Request is on the queue!")

        }, {

            Timber.d("Error  on download file  request:  $it")

            Timber.d("Error number: ${it.value}")

            Timber.d("Error httpresponse: ${it.httpResponse}")

            Timber.e(it.throwable)
        })
    }

    private fun showViewPdfDialog(pdfFilePath: String) {

        // Asks whether to open the PDF now; the negative button only closes the dialog.
        val pdfDialog = ConfirmationDialogFragment.newInfoInstance(
            getString(R.string.health_summary),
            getString(R.string.health_summary_downloads_folder),
            getString(R.string.yes),
            getString(R.string.later)
        )

        pdfDialog.confirmationListener = object : ConfirmationListener {

            override fun onPositiveClick() {

                val pdfIntent = Intent(this@HealthSummaryActivity, PdfVisualizerActivity::class.java)
                // PdfVisualizerActivity receives the file path under the "argPdfPath" extra, so
                // that key must match what it reads.
                pdfIntent.putExtra("argPdfPath", pdfFilePath)

                startActivity(pdfIntent)
            }

            override fun onNegativeClick() {

            }
        }

        showDialog(pdfDialog)
    }

    private fun goToShareInfo() {

        Timber.d("Go to share info")

        // Two analytics events are tracked, one for the tap and one for viewing the access
        // permissions screen opened in between.
        AnalyticsHelper.trackEvent(AnalyticsEvents.SUMMARY_GO_TO_SHARE)

        startActivity(Intent(this@HealthSummaryActivity, HealthInformationAccessControlActivity::class.java))

        AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_HEALTH_ACCESS_PERMISSIONS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's home button closes this screen; other menu items go to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
