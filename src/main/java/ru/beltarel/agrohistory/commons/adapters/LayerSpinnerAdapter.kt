/*
 * Lists Layer objects in the searchable spinner and, when editing is allowed, lets the user edit
 * or delete a layer from a popup on each row. createInstance wraps layers as unchecked items;
 * associateBinding fills a row and wires its action icon to a popup leading to editLayer or
 * deleteLayer. Both dialogs save the layer through the DAO with a new sync status, reload the
 * current user's layers and refresh the activity subtitle; deletion also drops the row from this
 * adapter, may reset the current layer and then calls onLayerDeleted. The collapsed spinner shows
 * either the hint or the chosen layer's visual name.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.LayerEditLayoutBinding
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemWithActionsBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Layer

open class LayerSpinnerAdapter:
    SearchableSpinnerAdapter<Layer, SearchableSpinnerItemWithActionsBinding> {

    companion object {
        val TAG: String = LayerSpinnerAdapter::class.java.simpleName

        /**
         * Argument order differs from the constructor, where checkable comes before editable;
         * checkable defaults to false here.
         */
        fun createInstance(
            layers: Collection<Layer>,
            nothingSelectedHint: String,
            editable: Boolean,
            onLayerDeleted: ((layer: Layer) -> Unit)?,
            checkable: Boolean = false
        ): LayerSpinnerAdapter {
            val items = layers.map { layer ->
                LayerSpinnerItem(layer, false)
            }
            return LayerSpinnerAdapter(items.toTypedArray(), nothingSelectedHint, checkable, editable, onLayerDeleted)
        }
    }

    /**
     * Applied as a hint, not as text, so it only shows while the row text is empty.
     */
    private val nothingSelectedHint: String
    private val editable: Boolean
    /**
     * Called after a confirmed delete, once the row has left this adapter; null means nobody is
     * told.
     */
    private val onLayerDeleted: ((layer: Layer) -> Unit)?
    final override var itemsMap: Map<String, SearchableSpinnerItem<Layer>>

    constructor(items: Array<LayerSpinnerItem>, nothingSelectedHint: String, checkable: Boolean, editable: Boolean, onLayerDeleted: ((layer: Layer) -> Unit)?): super(items, checkable) {
        // Keyed by layerId, matching getGuid and getItemGUID; a duplicate layerId keeps only the
        // last item.
        itemsMap = items.associateBy { it.getGuid() }
        this.nothingSelectedHint = nothingSelectedHint
        this.editable = editable
        this.onLayerDeleted = onLayerDeleted
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemWithActionsBinding {
        return SearchableSpinnerItemWithActionsBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
        binding: SearchableSpinnerItemWithActionsBinding,
        item: SearchableSpinnerItem<Layer>
    ) {
        binding.itemData = item.data

        // The zero GUID stands for "no layer" and cannot be edited
        binding.ivSpinnerItemActions.visibility = if (editable && Layer.editingEnabled() && item.data.layerId != "00000000-0000-0000-0000-000000000000" && item.data.layerName.isNotEmpty()) View.VISIBLE else View.GONE
        // The listener is attached even when the icon is hidden, and it captures this row's item,
        // so each association rebinds it to the current item.
        binding.ivSpinnerItemActions.setOnClickListener { v: View? ->
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            val popup = PopupMenu(AgrohistoryApp.context, binding.ivSpinnerItemActions)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.edit_actions, popup.menu)
            // Each entry follows its own Layer switch, so the popup can offer edit only, delete
            // only, both or neither.
            popup.menu.findItem(R.id.actionMenuEdit).isVisible = Layer.editingEnabled()
            popup.menu.findItem(R.id.actionMenuDelete).isVisible = Layer.deletingEnabled()
            popup.setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    R.id.actionMenuEdit -> editLayer(item.data)
                    R.id.actionMenuDelete -> deleteLayer(item)
                }
                // Returning true marks every menu click as handled, including ids not matched
                // above.
                true
            }
            popup.show()
        }
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val selectedItemLayout = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(selectedItemLayout).visibility = if (checkable) View.VISIBLE else View.GONE
        selectedItemLayout.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint

        return selectedItemLayout
    }

    override fun getSelectedView(position: Int): View {
        if (checkable) {
            return getNoSelectionView()
        }
        // Unlike the template adapter, only -1 counts as nothing selected; no first-item or filter
        // check is made.
        if (position == -1) {
            return getNoSelectionView()
        }

        val selectedItemLayout = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(selectedItemLayout).visibility = View.GONE
        // A position that getItem cannot resolve yields an empty row with its checkbox hidden.
        val selectedItem = getItem(position) ?: return selectedItemLayout

        selectedItemLayout.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = selectedItem.data.visualName()
        return selectedItemLayout
    }

    override fun getItemGUID(item: Layer): String {
        return item.layerId
    }

    /**
     * The dialog binds the Layer object itself, the same instance the row's item holds, not a copy
     * made here.
     */
    private fun editLayer(layer: Layer) {
        val editLayerDialogView = LayerEditLayoutBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity))
        editLayerDialogView.layer = layer

        AlertDialog.Builder(AgrohistoryApp.mainActivity)
            .setTitle(R.string.editing_layer)
            .setView(editLayerDialogView.root)
            .setPositiveButton(R.string.done) { dialog, _ ->
                dialog.dismiss()
                // On Done the layer is marked with sync status 2, saved through insertLayer, the
                // user's layers reloaded and the subtitle refreshed; because the row still holds
                // this same object, notifyDataSetChanged redraws it with the saved values.
                layer.setSyncStatus(2, null)
                AppDb.getInstance().DAO().insertLayer(layer)
                AgrohistoryApp.currentUser.loadLayers()
                AgrohistoryApp.mainActivity?.setDefaultSubtitle()
                this.notifyDataSetChanged()
                Log.i(TAG, "Layer edited: ${layer.visualName()} (${layer.layerId})")
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    private fun deleteLayer(layerItem: SearchableSpinnerItem<Layer>) {
        AlertDialog.Builder(AgrohistoryApp.mainActivity)
            .setTitle(R.string.deleting_layer)
            .setMessage(AgrohistoryApp.getStringRes(R.string.deleting_layer_question, layerItem.data.visualName()))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // The layer is saved with sync status 4 through insertLayer rather than removed
                // from the database; only deleteItem takes it out of this adapter.
                layerItem.data.setSyncStatus(4, null)
                AppDb.getInstance().DAO().insertLayer(layerItem.data)
                AgrohistoryApp.currentUser.loadLayers()
                // currentLayerId is reset before setDefaultSubtitle runs, so the subtitle never
                // refers to the layer just deleted.
                if (AgrohistoryApp.currentUser.currentLayerId == layerItem.data.layerId) {
                    AgrohistoryApp.currentUser.currentLayerId = "00000000-0000-0000-0000-000000000000"
                }
                AgrohistoryApp.mainActivity?.setDefaultSubtitle()
                this.deleteItem(layerItem)
                // Runs after deleteItem, so the caller sees the adapter already without this
                // layer.
                onLayerDeleted?.invoke(layerItem.data)
                Log.i(TAG, "Layer deleted: ${layerItem.data.visualName()} (${layerItem.data.layerId})")
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    class LayerSpinnerItem: SearchableSpinnerItem<Layer> {

        constructor(data: Layer, checked: Boolean): super(data, checked)

        /**
         * Search matches the visual name, the same text getSelectedView shows for the chosen
         * layer.
         */
        override fun getSearchableString(): String = data.visualName()
        override fun getGuid(): String = data.layerId

    }

}
