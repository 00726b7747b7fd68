/*
 * Shows a prize voucher, and first lets the user claim the prize if no voucher exists yet.
 * setupViews parses the PrizeInstanceModel extra and picks one of three displays: the activate
 * screen, a saved PDF in the local viewer, or the voucher URL in a WebView. Saved PDFs are
 * registered in localDataManager under the prize instance id; exportPageToPdf writes that entry,
 * and reloadVoucher or a missing file removes it. The menu offers Reload or Download depending on
 * that entry. shouldReDownload and voucherLoaded connect the WebView's page-finished callback to
 * the export, so a reload saves the new page once it has rendered.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.print.PdfPrint
import android.print.PrintAttributes
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ResultModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toPrettyJson
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_prize_voucher.*
import java.io.File
import java.util.Date
import timber.log.Timber

/**
 * Menu item ids, added in popuplateMenu and dispatched in onOptionsItemSelected.
 */
private const val ARCHIVE_ID = 4
private const val SHARE_ID = 3
private const val RELOAD_ID = 2
private const val DOWNLOAD_ID = 1
/**
 * Intent extra keys; setupViews reads its extras under the same text.
 */
const val ARG_PRIZE_MODEL = "argPrizeModel"
const val ARG_JUST_VERIFIED_PHONE = "argJustVerifiedPhone"

/**
 * Request code matched in onRequestPermissionsResult to resume the export.
 */
private const val REQUEST_WRITE_EXTERNAL = 201

class PrizeVoucherActivity: BaseActivity() {
    lateinit var prizesViewModel: PrizesViewModel
    private var prizeInstance: PrizeInstanceModel? = null
    /**
     * Kept from onCreateOptionsMenu so that popuplateMenu can add the voucher items after a later
     * claim.
     */
    private var activityMenu: Menu? = null
    /**
     * Set by reloadVoucher so that the next finished page load saves a PDF without the
     * confirmation dialog.
     */
    private var shouldReDownload = false
    /**
     * Stays false until the WebView first finishes loading a page. exportPageToPdf does nothing
     * before then, since it prints the WebView's content.
     */
    private var voucherLoaded = false

    override fun initializeViewModels() {
        prizesViewModel = ViewModelProviders.of(this,
            viewModelFactory).get(PrizesViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_prize_voucher)
    }

    override fun setupViews() {
        toolbar?.title = getString(R.string.voucher)
        // Gson returns null for a missing extra, which leaves prizeInstance null and shows the
        // activate screen.
        prizeInstance = Gson().fromJson(intent.getStringExtra("argPrizeModel"), PrizeInstanceModel::class.java)
        activateBtn.setOnClickListener { onActivateVoucherClick() }
        notReadyBtn.setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.NOT_READY_CLAIM)
            finish()
        }
        // When a page finishes, the progress bar is swapped for the WebView. After a reload the
        // page is exported once, and the flag is cleared first so later page loads don't export
        // again.
        webview.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("New Url $url onPageFinished")
                voucherLoaded = true
                progressBar.toGoneVisibility()
                webview.toVisibleVisibility()
                if (shouldReDownload) {
                    shouldReDownload = false
                    exportPageToPdf(false)
                }
            }
        }
        // Turns on JavaScript and pinch zoom, without the on-screen zoom buttons.
        webview.settings.javaScriptEnabled = true
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false

        // With no voucher yet, shows the disabled cover image and the short name alongside the
        // activate button.
        if (prizeInstance?.prizeVoucher == null) {
            toolbar?.title = getString(R.string.activate_your_voucher)
            mainContainer.toGoneVisibility()
            activateContainer.toVisibleVisibility()
            prizeInstance?.prize?.disabledCover?.let {
                Picasso.get().load(it).into(disabledVoucherIv)
            }
            voucherNameTv.text = prizeInstance?.shortName
        } else {
            mainContainer.toVisibleVisibility()
            activateContainer.toGoneVisibility()
            val prizeInstanceId = prizeInstance?.prizeInstanceId
            // The stored value is the file path saved by exportPageToPdf, and it is used only
            // while that file still exists.
            if (prizeInstanceId != null && localDataManager.containsObject(prizeInstanceId)) {
                val url = localDataManager.getObject(prizeInstanceId, String::class.java) as String
                Timber.d("LOADING VOUCHER FROM PDF WITH PATH ${url}")
                if (File(url).exists()) {
                    Timber.d("The file exists, loading it")
                    pdfViewer.toVisibleVisibility()
                    webview.toGoneVisibility()
                    progressBar.toGoneVisibility()
                    pdfViewer.fromFile(File(url)).load()
                } else { // the file has been deleted. Remove it from the registry
                    Timber.d("The file might have been deleted")
                    localDataManager.removeObject(prizeInstanceId)
                    pdfViewer.toGoneVisibility()
                    webview.toVisibleVisibility()
                    Timber.d("LOADING VOUCHER FROM WEB")
                    val secureURL = getSecureVoucherURL(prizeInstance?.prizeVoucher?.url!!)
                    // URLs containing ".pdf" or ".cfm" are opened through an embedded online
                    // document viewer, with the voucher address percent-encoded as its url
                    // parameter; any other URL loads directly.
                    if (secureURL.isPdfUrl()) {
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(secureURL)}")
                    } else {
                        webview.loadUrl(secureURL)
                    }
                }
            } else {
                pdfViewer.toGoneVisibility()
                webview.toVisibleVisibility()
                Timber.d("LOADING VOUCHER FROM WEB")
                val secureURL = getSecureVoucherURL(prizeInstance?.prizeVoucher?.url!!)
                if (secureURL.isPdfUrl()) {
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(secureURL)}")
                } else {
                    webview.loadUrl(secureURL)
                }
            }
        }
        // The verified-account popup appears on top of whichever display was chosen above, only
        // when the caller sets this flag.
        if (intent.getBooleanExtra("argJustVerifiedPhone", false)) {
            showAccountVerifiedPopup()
        }
    }

    private fun showAccountVerifiedPopup() {
        val confirmationDialog = ConfirmationDialogFragment.newInstance(
            getString(R.string.you_are_all_set),
            getString(R.string.account_verified_and_ready_to_claim_rewards),
            getString(R.string.claim_my_reward),
            null,
            null,
            DialogStyle.INFO
        )
        showDialog(confirmationDialog)
    }

    /**
     * Claims the prize through the view model; onPrizeClaimed updates the screen from the
     * response.
     */
    private fun onActivateVoucherClick() {
        showLoading()
        AnalyticsHelper.trackEvent(AnalyticsEvents.CLAIM_VOUCHER)
        prizesViewModel.claimPrize(prizeInstance!!, true)
            .observe(this, Observer { onPrizeClaimed(it!!) })
    }

    /**
     * Voucher items are added only when a voucher exists. Otherwise onPrizeClaimed adds them
     * later, through the saved menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        activityMenu = menu
        if (prizeInstance?.prizeVoucher == null ) return super.onCreateOptionsMenu(menu)
        popuplateMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reload replaces Download when a saved PDF is registered for this prize instance. Archive and
     * Share are always added.
     */
    private fun popuplateMenu(menu: Menu?) {
        if (prizeInstance?.prizeInstanceId?.let { localDataManager.containsObject(it) } == true) { // it already exists
            menu?.add(0, RELOAD_ID, 0, getString(R.string.reload))?.setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_ALWAYS)?.setIcon(R.drawable.ic_sync_light)
        } else {
            menu?.add(0, DOWNLOAD_ID, 0, getString(R.string.download))?.setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_ALWAYS)?.setIcon(R.drawable.ic_download)
        }
        menu?.add(0, ARCHIVE_ID, 0, getString(R.string.archive))?.setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS)?.setIcon(R.drawable.ic_trash_can)
        menu?.add(0, SHARE_ID, 0, getString(R.string.share))?.setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS)?.setIcon(R.drawable.ic_share)
    }

    /**
     * On success with a voucher, it stores the voucher on prizeInstance, adds the menu items and
     * loads the voucher page; success without a voucher only logs and leaves the activate screen
     * up. Any other status logs analytics and shows a warning dialog whose OK closes the activity.
     * That dialog is committed allowing state loss, so a response that arrives after state is
     * saved does not throw.
     */
    private fun onPrizeClaimed(prizeResponse: ApiResponse<ResultModel>) {
        hideLoading()
        if (prizeResponse.responseStatus == ResponseStatus.SUCCESS) {
            toolbar?.title = getString(R.string.voucher)
            Timber.d("PRIZE CLAIMED: ${prizeResponse.data}")
            if (prizeResponse.data?.prizeInstance?.prizeVoucher == null) {
                Timber.d("STILL NO VOUCHER")
            } else {
                prizeInstance?.prizeVoucher = prizeResponse.data?.prizeInstance?.prizeVoucher
                popuplateMenu(activityMenu)
                mainContainer.toVisibleVisibility()
                activateContainer.toGoneVisibility()
                webview.loadUrl(getSecureVoucherURL(prizeResponse.data?.prizeInstance?.prizeVoucher?.url!!).let { if (it.isPdfUrl()) "https://docs.google.com/gview?embedded=true&url=${Uri.encode(it)}" else it })
            }
        } else {
            AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_VOUCHER_ERROR,
                hashMapOf(AnalyticsProperty.ERROR_TITLE to "Prize Voucher error",
                    AnalyticsProperty.ERROR_MESSAGE to (prizeResponse.message ?: "")))
            Timber.d("SOMETHING HAPPENED WHEN TRYING TO CLAIM A PRIZE: ${prizeResponse.message}")
            val confirmationDialog = ConfirmationDialogFragment.newInstance(
                null,
                prizeResponse.message,
                getString(R.string.ok),
                null,
                R.drawable.ic_alert,
                DialogStyle.WARNING
            )
            confirmationDialog.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    finish()
                }

                override fun onNegativeClick() {
                }
            })
            supportFragmentManager.beginTransaction().add(confirmationDialog, null).commitAllowingStateLoss()
        }
    }

    /**
     * Up and back both call setActivityResult before closing. The voucher actions fall through and
     * return the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setActivityResult()
                finish()
                return true
            }
            DOWNLOAD_ID-> exportPageToPdf()
            RELOAD_ID-> reloadVoucher()
            SHARE_ID-> shareVoucher()
            ARCHIVE_ID-> archiveVoucher()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removes the saved-PDF entry and reloads the web page with shouldReDownload set, so that
     * onPageFinished silently exports a fresh PDF. The !! calls require an id and a voucher URL.
     */
    private fun reloadVoucher() {
        shouldReDownload = true
        localDataManager.removeObject(prizeInstance?.prizeInstanceId!!)
        pdfViewer.toGoneVisibility()
        progressBar.toVisibleVisibility()
        webview.toVisibleVisibility()
        webview.loadUrl(getSecureVoucherURL(prizeInstance?.prizeVoucher?.url!!).let { if (it.isPdfUrl()) "https://docs.google.com/gview?embedded=true&url=${Uri.encode(it)}" else it })
    }

    /**
     * Shares the raw voucher URL as plain text, not the https form used for display.
     */
    private fun shareVoucher() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.SHARE_VOUCHER)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, prizeInstance?.prizeVoucher?.url!!)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_link_using)))
    }

    /**
     * Runs only after the WebView has loaded a page. Without storage permission it requests the
     * permission and returns; a grant later re-enters with the confirmation dialog. Otherwise it
     * prints the WebView to an A4, colour, margin-free, 300 dpi PDF in a folder under the public
     * downloads directory and stores the path under the prize instance id. For example, the short
     * name "Movie Ticket" gives a file named like yyyyMMdd_HHmmss_Movie_Ticket.pdf.
     */
    private fun exportPageToPdf(showConfirmationPopup: Boolean = true) {
        if (!voucherLoaded) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_EXTERNAL)
            return
        }
        val attr = PrintAttributes.Builder().apply {
            setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            setResolution(PrintAttributes.Resolution("1", "label", 300, 300))
        }.build()

        val printPdf = PdfPrint(attr)
        val path = Environment.DIRECTORY_DOWNLOADS + "/PerxVouchers/"
        Timber.d("Voucher name: ${prizeInstance.toPrettyJson()}")
        val fileName = Date().toStringFormat("yyyyMMdd_HHmmss_") + prizeInstance?.shortName?.split(" ")?.joinToString("_") + ".pdf"
        val pdfFile = Environment.getExternalStoragePublicDirectory(path)

        val printonAdapter = webview.createPrintDocumentAdapter("perxDocumentPdf")
        printPdf.print(printonAdapter, pdfFile, fileName)

        val savedFile = File(pdfFile, fileName)
        if (showConfirmationPopup) {
            val confirmationDialog = ConfirmationDialogFragment.newInfoInstance(
                null,
                getString(R.string.voucher_downloaded),
                getString(R.string.ok),
                null
            )
            supportFragmentManager.beginTransaction().add(confirmationDialog, null).commitAllowingStateLoss()
        }
        prizeInstance?.prizeInstanceId?.let {
            localDataManager.saveObject(it, savedFile.absolutePath)
        }
        AnalyticsHelper.trackEvent(AnalyticsEvents.SAVED_VOUCHER)
        Timber.d("pdfFile full path: ${savedFile.absolutePath}")
    }

    /**
     * Asks for confirmation first. On confirm it logs the prize id and title, using empty strings
     * when they are absent, deletes the prize through the view model and, on any reply, finishes
     * with RESULT_OK.
     */
    private fun archiveVoucher() {
        val confirmationDialog = ConfirmationDialogFragment.newInfoInstance(
            getString(R.string.archive_reward),
            getString(R.string.archive_reward_message),
            getString(R.string.archive),
            getString(R.string.cancel)
        )
        confirmationDialog.setConfirmationListener(object: ConfirmationListener {
            override fun onPositiveClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.ARCHIVE_REWARD,
                    mapOf(AnalyticsProperty.PRIZE_ID to (prizeInstance?.prize?.prizeId ?: ""),
                        AnalyticsProperty.PRIZE_TITLE to (prizeInstance?.prize?.name ?: "")))
                prizeInstance?.apply {
                    showLoading()
                    prizesViewModel.deletePrize(this, true)
                        .observe(this@PrizeVoucherActivity, Observer {
                            setResult(RESULT_OK)
                            finish()
                        })
                }
            }
            override fun onNegativeClick() { }
        })
        showDialog(confirmationDialog)
    }

    private fun getSecureVoucherURL(voucherUrl: String) = when {
        voucherUrl.startsWith("https") -> voucherUrl
        voucherUrl.startsWith("http://") -> voucherUrl.replace("http://","https://")
        else -> "https://${voucherUrl}"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            // Only a granted permission triggers the export; a denial gives the user no feedback.
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                exportPageToPdf()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }

    /**
     * RESULT_OK tells the caller that a voucher is present, including one just claimed here;
     * without a voucher, no result is set.
     */
    private fun setActivityResult() {
        if (prizeInstance?.prizeVoucher != null) setResult(RESULT_OK)
    }

    /**
     * A substring match anywhere in the URL, not only at its end, so "file.pdf?x=1" also matches.
     */
    private fun String.isPdfUrl() = this.contains(".pdf") || this.contains(".cfm")
}
