/*
 * Adds a scanned QR code to the front of the adapter's list, asking before adding a duplicate.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.app.AlertDialog
import android.util.Log
import ru.beltarel.agrohistory.R

class QrScannedTask(
    private val qrContent: String,
    private val fragment: FitAnAddFragment
) {
    fun run() {
        Log.i("qrscanner", "${qrContent} added")
        val qrAdapter = fragment._qrAdapter
        // A new code is prepended at once; a code already listed is prepended again only after the
        // user confirms, so the list can then hold duplicates.
        if (qrContent !in qrAdapter.currentList) {
            qrAdapter.submitList(listOf(qrContent) + qrAdapter.currentList)
        } else {
            AlertDialog.Builder(fragment.context).setTitle(R.string.warning)
                .setMessage(R.string.qr_add_warning_desc)
                .setPositiveButton(R.string.qr_add_warning_button) { _, _ ->
                    qrAdapter.submitList(listOf(qrContent) + qrAdapter.currentList)
                }.setNegativeButton(R.string.qr_add_no_button, null).show()
        }
    }
}
