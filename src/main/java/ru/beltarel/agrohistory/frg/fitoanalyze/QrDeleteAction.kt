/*
 * Asks for confirmation, then removes a QR code from the fragment's QR list and marks the QR codes
 * as edited.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.app.AlertDialog
import androidx.recyclerview.widget.ListAdapter
import ru.beltarel.agrohistory.R

class QrDeleteAction(
    private val fragment: FitAnAddFragment
) : Function1<String, Unit> {
    override fun invoke(qrCode: String) {
        AlertDialog.Builder(fragment.context).setTitle(R.string.warning)
            .setMessage(R.string.delete_qr_question).setPositiveButton(R.string.yes) { _, _ ->
                //удаление qr из списка
                val adapter = fragment.binding.data.infoPage.qrList.adapter as ListAdapter<String, *>
                val curList = adapter.currentList
                // Only the first matching entry is dropped, since indexOfFirst gives its position:
                // deleting A from [A, B, A] leaves [B, A], and a missing code gives -1, so nothing
                // is removed.
                adapter.submitList(curList.filterIndexed { index, it ->
                    val positionToRemove = curList.indexOfFirst { qr -> qr == qrCode }
                    index != positionToRemove
                })
                // Set only on "yes"; "no" leaves both the list and the flag unchanged.
                fragment.qrEdited = true
            }.setNegativeButton(R.string.no, null).show()
    }
}
