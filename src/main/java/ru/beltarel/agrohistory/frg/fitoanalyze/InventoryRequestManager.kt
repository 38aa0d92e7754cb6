/*
 * Shows one inventory request for a phytoanalysis in a bound panel and lets the user build, edit,
 * coordinate and approve it. The request starts null and is created on the first added item, then
 * `bindInventoryRequest` pushes it into the binding, list adapter and coordinator spinner.
 * Deleting the last item drops the request and hides the panel. Approving or declining writes the
 * new status locally and then queues a background send.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserSpinnerAdapter
import ru.beltarel.agrohistory.databinding.LayoutInventoryRequestBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.SyncFitoanalizes
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.util.U

class InventoryRequestManager(
    private val binding: LayoutInventoryRequestBinding,
    inventoryRequest: InventoryRequest?,
    private val readOnly: Boolean,
    private val fitanId: String,
) {
    /**
     * Readable from outside but replaced only here: created on the first add, cleared when the
     * last item is deleted.
     */
    var inventoryRequest: InventoryRequest? = inventoryRequest
        private set

    fun addInventoryItem(item: InventoryRequestItem) {
        //если еще нет запроса для данного анализа, то создадим его
        if (inventoryRequest == null) {
            // A fresh GUID is made each time, so a request dropped after its last item is deleted
            // is never reused.
            val guid = U.generateNewGUID()
            inventoryRequest = InventoryRequest(guid, fitanId, null, null, 0, 1)
            // The field square comes from the first item added; later items don't change it.
            inventoryRequest!!.fieldSquare = item.fieldSquare
        }

        inventoryRequest?.addInventoryItem(item)
        // The whole panel is rebound on every add, which also rebuilds the adapter from the
        // current item list.
        bindInventoryRequest()
        binding.root.visibility = View.VISIBLE
    }

    private fun bindInventoryRequest() {
        // Without a request there is nothing to bind; the panel is left as it is.
        val inventoryRequest = inventoryRequest ?: return

        binding.request = inventoryRequest
        binding.readOnly = readOnly
        // The divider is added only once, because this method runs again on each added item and
        // would otherwise stack dividers.
        if (binding.rvInventoryRequestItems.itemDecorationCount == 0) {
            binding.rvInventoryRequestItems.addItemDecoration(
                DividerItemDecoration(
                    binding.root.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        val adapter = InventoryRequestItemsAdapter(inventoryRequest.inventories, readOnly)

        binding.rvInventoryRequestItems.adapter = adapter
        adapter.setOnEditListener {
            AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                    AddItemFromDirFragment.newInstance("_inventoryRequest", it),
                    true,
                    null
                )
        }
        adapter.setOnDeleteListener {
            adapter.deleteItem(it)
            inventoryRequest.deleteInventoryItem(it)
            // Once the last item is gone the request is discarded and the panel hidden, so the
            // next add starts a new request.
            if (inventoryRequest.inventories.isEmpty()) {
                this@InventoryRequestManager.inventoryRequest = null
                binding.root.visibility = View.GONE
            }
        }

        binding.spnInventoryRequestCoordinator.setDialogMode(true)

        // When editing, the current user is left out of the coordinator list. In read-only mode
        // everyone stays, so a stored coordinator can still be found.
        val array = AgrohistoryApp.objectsCache.usersList.filter {
            if(it.id == AgrohistoryApp.currentUser.userId && !readOnly) {
                //если мы сами автор то в списке ответственных лиц себя не выбираем
                return@filter false
            }
            else{
                return@filter true
            }
        }

        SearchableSpinnerAdapter.initSpinner(
            binding.spnInventoryRequestCoordinator,
            UserSpinnerAdapter.createInstance(array, AgrohistoryApp.getStringRes(R.string.inventory_request_coordinator_select))
        )

        // Example: read-only with no coordinator hides both spinner and label; when editing, the
        // spinner is always shown.
        binding.spnInventoryRequestCoordinator.visibility =
            if(!readOnly || inventoryRequest.coordinatorId != null) View.VISIBLE else View.GONE

        binding.tvInventoryRequestCoordinator.visibility =
            if(binding.spnInventoryRequestCoordinator.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // The listener is removed before the stored selection is restored and attached after it,
        // so only later user choices write `coordinatorId`.
        binding.spnInventoryRequestCoordinator.setOnItemSelectedListener(null)
        // `indexOfFirst` gives -1 when `coordinatorId` is null or not in the filtered list.
        binding.spnInventoryRequestCoordinator.setSelectedItem(array.indexOfFirst {
            it.id == inventoryRequest.coordinatorId
        })
        binding.spnInventoryRequestCoordinator.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int, id: Long) {
                val item : UserSpinnerAdapter.UserSpinnerItem? =
                    binding.spnInventoryRequestCoordinator.selectedItem as? UserSpinnerAdapter.UserSpinnerItem

                // A failed cast or a missing selection gives null, which clears the coordinator.
                inventoryRequest.coordinatorId = item?.guid
            }

            override fun onNothingSelected() {

            }
        })
        // Buttons are offered only when viewing read-only, the status is still 0 and coordination
        // is enabled.
        binding.approvingEnabled = readOnly && inventoryRequest.status == 0 && InventoryRequest.coordinationEnabled()
        binding.btnInventoryRequestApprove.setOnClickListener {
            changeStatus(1, R.string.inventory_request_approval_confirmation)
        }
        binding.btnInventoryRequestDecline.setOnClickListener {
            changeStatus(2, R.string.inventory_request_declining_confirmation)
        }
    }

    private fun changeStatus(
        newStatus: Int,
        confirmationMessage: Int
    ) {
        // Needs the main activity to exist; `!!` throws if it is null.
        AlertDialog.Builder(AgrohistoryApp.getMainActivity()!!)
            .setTitle(R.string.warning)
            .setMessage(confirmationMessage)
            .setPositiveButton(R.string.yes) {_, _ ->
                inventoryRequest?.let { ir ->
                    ir.status = newStatus
                    ir.approverId = AgrohistoryApp.currentUser.userId
                    // Example: syncStatus 0 becomes 2, while 1 stays 1; only 0 is changed.
                    ir.syncStatus = if(ir.syncStatus == 0) 2 else ir.syncStatus
                    // The status and approver are saved to the local database before the send is
                    // queued.
                    AppDb.getInstance().DAO().setInventoryRequestStatus(ir.id, ir.status, ir.approverId)
                    // Reassigning the request refreshes the bound views with the new status.
                    binding.request = inventoryRequest

                    BackgroundSyncer.enqueueSync(
                        {
                        try {
                            SyncFitoanalizes.sendNewInventoryRequests(ir)
                        }
                        catch (e: Exception) {
                            // Host-lookup, stream-reset and cancellation errors are not printed;
                            // any caught exception makes the task yield false.
                            if(e !is UnknownHostException &&
                               e !is StreamResetException &&
                               e !is CancellationException) {

                                e.printStackTrace()
                            }

                            false
                        }
                    }, "send_fitan", null, retriesCount = 10)
                }
            }
            .setNegativeButton(android.R.string.cancel) {dialog, _ -> dialog.cancel()}
            .show()
    }

    init {
        bindInventoryRequest()
        // Before this line the panel is shown only if a request was passed in.
        binding.root.visibility = if(inventoryRequest == null) View.GONE else View.VISIBLE
    }
}
