package android.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File
import timber.log.Timber

/**
 * Writes what a [PrintDocumentAdapter] renders (for example a WebView's print adapter) into a PDF
 * file, without the system print dialog. It sits in android.print because the layout and write
 * callbacks can only be created from inside this package.
 */
class PdfPrint(private val printAttributes: PrintAttributes) {

    /**
     * Lays the document out with the given attributes, then writes all its pages to
     * [path]/[fileName], creating the folder when it does not exist.
     */
    fun print(printAdapter: PrintDocumentAdapter, path: File, fileName: String) {
        printAdapter.onLayout(null, printAttributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo?, changed: Boolean) {
                val output = openOutputFile(path, fileName) ?: return
                printAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), output, CancellationSignal(),
                    object : PrintDocumentAdapter.WriteResultCallback() {
                        override fun onWriteFinished(pages: Array<out PageRange>?) {
                            output.close()
                        }

                        override fun onWriteFailed(error: CharSequence?) {
                            Timber.w("PDF export failed: $error")
                            output.close()
                        }

                        override fun onWriteCancelled() {
                            output.close()
                        }
                    })
            }

            override fun onLayoutFailed(error: CharSequence?) {
                Timber.w("PDF layout failed: $error")
            }
        }, null)
    }

    private fun openOutputFile(path: File, fileName: String): ParcelFileDescriptor? {
        if (!path.exists() && !path.mkdirs()) {
            Timber.w("Could not create the folder ${path.absolutePath}")
            return null
        }
        val file = File(path, fileName)
        return try {
            file.createNewFile()
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_TRUNCATE)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
