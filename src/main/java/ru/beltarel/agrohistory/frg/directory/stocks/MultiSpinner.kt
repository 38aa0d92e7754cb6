/*
 * A spinner that opens a multi-choice dialog of Layer names instead of a dropdown, while showing a
 * single text entry itself. setItems must come before the first tap, since onCancel calls the
 * listener through !!. Both the close button and a back press end in onCancel, which clears the
 * label and reports the shared selection list.
 */
package ru.beltarel.agrohistory.frg.directory.stocks

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Layer

class MultiSpinner : AppCompatSpinner, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	private var items: List<Layer> = emptyList()
	private var selected: ArrayList<Layer> = arrayListOf()
	private var defaultText: String? = null
	private var listener: MultiSpinnerListener? = null

	interface MultiSpinnerListener{
		fun onItemsSelected(selected: List<Layer>)
	}

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
	/**
	 * which indexes items in the same order as the labels; membership is toggled instead of
	 * trusting isChecked.
	 */
	override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
		val item = items[which]
		if (selected.contains(item)) {
			selected.remove(item)
		} else {
			selected.add(item)
		}
	}

	override fun onCancel(dialog: DialogInterface) {
		// After closing, the label becomes one blank entry, so allText is no longer shown.
		val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrayOf(""))
		setAdapter(adapter)
		// The live selected list is passed, not a copy, so later toggles change what the listener
		// holds.
		listener!!.onItemsSelected(selected)
	}

	override fun performClick(): Boolean {
		val builder: AlertDialog.Builder = AlertDialog.Builder(context)
		// A null or empty layerName falls back to the no_name string. Check states are rebuilt
		// from selected on each open.
		builder.setMultiChoiceItems(
			items.map { if (it.layerName.isNullOrEmpty()) context.getString(R.string.no_name) else it.layerName!! }.toTypedArray(),
			items.map { selected.contains(it) }.toBooleanArray(),
			this@MultiSpinner
		)
		builder.setPositiveButton(R.string.button_close) { dialog, _ -> dialog.cancel() }
		builder.setOnCancelListener(this@MultiSpinner)
		builder.show()
		return true
	}

	fun setItems(items: List<Layer>, allText: String? = null, listener: MultiSpinnerListener?) {
		this.items = items
		defaultText = allText
		this.listener = listener
		val adapter = ArrayAdapter<String?>(context, android.R.layout.simple_spinner_item, arrayOf(allText))
		setAdapter(adapter)
	}

	fun updateSelectedItems(selectedItems: List<Layer>?) {
		if (selectedItems != null) {
			// The copy comes first, so passing this spinner's own selected list does not clear it
			// before it is read. A null argument leaves the selection unchanged.
			val copy = selectedItems.toList()
			selected.clear()
			selected.addAll(copy)
		}
	}
}
