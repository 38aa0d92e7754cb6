/*
 * Shows a list of Layer objects as one expandable group. The group header shows the item count and
 * an add icon, and each child row shows one layer's visual name. The adapter holds the list by
 * reference: addItems refills it in place, while setData swaps the reference without redrawing.
 * Tapping a child removes that layer and calls itemRemoved, unless setReadOnly(true) was called.
 * Adding is handed off to onItemAddListener.
 */
package ru.beltarel.agrohistory.frg.directory.stocks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Layer

/**
 * The constructor is private, so instances come from load in the companion object.
 */
class LayersAdapter private constructor(
	private val context: Context,
	private var layers: ArrayList<Layer>?,
	private val itemRemoved: () -> Unit
) :
	BaseExpandableListAdapter() {

	/**
	 * Stored and redraws on change; when set, rows cannot be removed and the add icon is hidden.
	 */
	private var _isReadOnly = false

	fun setReadOnly(isReadOnly: Boolean) {
		_isReadOnly = isReadOnly
		notifyDataSetChanged()
	}
	var onItemAddListener: (() -> Unit)? = null

	val data: ArrayList<Layer>? @JvmName("dataGet") get() = layers

	fun addItems(items: List<Layer>) {
		// When layers is null the items are dropped, but the redraw still happens.
		layers?.run {
			clear()
			this.addAll(items)
		}
		notifyDataSetChanged()
	}

	/**
	 * There is only one group, so its child count is the whole list size, or 0 when the list is
	 * null.
	 */
	override fun getChildrenCount(groupPosition: Int) =
		layers?.size ?: 0

	override fun getChild(groupPosition: Int, childPosition: Int): Any? =
		layers?.get(childPosition)

	override fun getChildId(groupPosition: Int, childPosition: Int) =
		childPosition.toLong()

	override fun getGroupView(
		groupPosition: Int,
		isExpanded: Boolean,
		convertView: View?,
		parent: ViewGroup
	): View {
		val row: View = convertView ?: LayoutInflater.from(context)
				.inflate(R.layout.expandable_edit_group_item, parent, false)
		row.findViewById<ImageView>(R.id.imgIndicator).run {
			when {
				// The tag records which arrow is shown (1 is up, 0 is down), so the image is set
				// only when a recycled row's state differs from the wanted one.
				isExpanded && tag != 1 -> {
					setImageResource(R.drawable.ic_arrow_up)
					tag = 1
				}
				!isExpanded && tag != 0 -> {
					setImageResource(R.drawable.ic_arrow_down)
					tag = 0
				}
			}
		}
		// The caption is formatted with the list size, which is null when there is no list.
		row.findViewById<TextView>(R.id.groupCaption).text = context.getString(
			R.string.stock_group,
			layers?.size
		)
		row.findViewById<ImageView>(R.id.ivAddGroupItem).run {
			visibility = if (_isReadOnly) View.GONE else View.VISIBLE
			// The listener is read when the click happens, so it may be assigned after the row is
			// built.
			setOnClickListener { onItemAddListener?.invoke() }
		}
		return row
	}
	override fun getChildView(
		groupPosition: Int,
		childPosition: Int,
		isLastChild: Boolean,
		convertView: View?,
		parent: ViewGroup
	): View {
		val row: View = convertView ?: LayoutInflater.from(context).inflate(R.layout.qr_item, parent, false)
		// setPadding takes pixels, so this inset does not scale with screen density.
		row.setPadding(16, 0, 16, 0)
		val layer = layers?.get(childPosition)
		row.findViewById<TextView>(R.id.qr_id).text = layer?.visualName()
		// childPosition is captured when the row is bound; notifyDataSetChanged rebinds the rows,
		// so later taps use the new positions.
		row.setOnClickListener {
			if (_isReadOnly) return@setOnClickListener
			layers?.removeAt(childPosition)
			notifyDataSetChanged()
			itemRemoved()
		}
		// The tag keeps the bound Layer so code holding only the row can reach it.
		row.tag = layer
		return row
	}

	override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
		return false
	}

	override fun getGroupId(groupPosition: Int) =
		groupPosition.toLong()

	fun getData(): ArrayList<Layer>? = layers

	/**
	 * This does not call notifyDataSetChanged, so the list on screen changes only at the next
	 * redraw.
	 */
	fun setData(data: ArrayList<Layer>?) {
		layers = data
	}

	override fun getGroupCount() = 1

	override fun hasStableIds(): Boolean {
		return false
	}

	override fun getGroup(groupPosition: Int): Any? = layers

	companion object {
		@JvmStatic
		fun load(context: Context, layers: ArrayList<Layer>?, itemRemoved: () -> Unit) = LayersAdapter(context, layers, itemRemoved)

	}
}
