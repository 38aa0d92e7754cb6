/*
 * Shows an OperationResources object as an expandable list with three groups in a fixed order:
 * seeds, fertilizers and soil protections. listFromGroup maps each group position to one of the
 * data's lists. Each position also has a directory type string, which is sent to the add callback
 * and used to look up unit names in Directory. The adapter changes the shared data directly on add
 * and delete. Every change, including read-only, multi-seed and square updates, ends with
 * notifyDataSetChanged.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.DirectoryFertilizerItem
import ru.beltarel.agrohistory.obj.DirectorySeedItem
import ru.beltarel.agrohistory.obj.DirectorySoilProtectionItem
import ru.beltarel.agrohistory.obj.OperationResourceItem
import ru.beltarel.agrohistory.obj.OperationResources

/**
 * The constructor is private, so instances come only from load.
 */
class ResourcesAdapter private constructor(private val context: Context, val data: OperationResources) : BaseExpandableListAdapter() {
    /**
     * When true, group rows hide the add button and child rows hide the delete button.
     */
    private var m_isReadOnly = false
    /**
     * Receives the directory type of the group whose add button was tapped.
     */
    var onItemAddListener: ((String) -> Unit)? = null
    /**
     * When false, the seed group's add button disappears once one seed is present.
     */
    private var multiSeedsEnabled = false

    companion object {
        @JvmStatic
        fun load(context: Context, resources: OperationResources): ResourcesAdapter {
            val adapter = ResourcesAdapter(context, resources)
            // load always turns multi-seed mode on, so the single-seed branches run only if a
            // caller later sets it to false.
            adapter.setMultiSeedsEnabled(true)
            return adapter
        }
    }

    fun setReadOnly(isReadOnly: Boolean) {
        m_isReadOnly = isReadOnly
        notifyDataSetChanged()
    }

    fun setMultiSeedsEnabled(multiSeedsEnabled: Boolean) {
        this.multiSeedsEnabled = multiSeedsEnabled
        notifyDataSetChanged()
    }

    fun addItem(dirType: String, item: OperationResourceItem) {
        // The last flag is true only for a seed item added in single-seed mode. For example, a
        // fertilizer or a seed added with multi-seed on passes false.
        data.addResourceItem(dirType, item, !multiSeedsEnabled && dirType == "_seedsFull")
        notifyDataSetChanged()
    }

    fun setSquare(square: Double) {
        // The square multiplies each per-unit amount in the child rows. For example, an amount of
        // 2 on a square of 10 shows a total of 20.
        data.square = square
        notifyDataSetChanged()
    }

    /**
     * Positions outside 0..2 get a new empty list, so their count is 0 and no shared list is
     * touched.
     */
    private fun listFromGroup(groupPosition: Int): ArrayList<out OperationResourceItem> {
        return when (groupPosition) {
            0 -> data.seedsList
            1 -> data.fertilizersList
            2 -> data.soilProtectionsList
            else -> ArrayList()
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return listFromGroup(groupPosition)[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are only positions, and hasStableIds is false, so items are not tracked across
        // deletions.
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return listFromGroup(groupPosition).size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listFromGroup(groupPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupCount(): Int {
        // This count must match the three branches in listFromGroup.
        return 3
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.expandable_edit_group_item, parent, false)
        val imgIndicator = v.findViewById<ImageView>(R.id.imgIndicator)
        // The tag caches the arrow state, so the image is reset only when the state changes. A
        // fresh view has a null tag, so one of the two branches always runs.
        if (isExpanded && imgIndicator.tag != 1) {
            imgIndicator.setImageResource(R.drawable.ic_arrow_up)
            imgIndicator.tag = 1
        } else if (!isExpanded && imgIndicator.tag != 0) {
            imgIndicator.setImageResource(R.drawable.ic_arrow_down)
            imgIndicator.tag = 0
        }
        val caption = v.findViewById<TextView>(R.id.groupCaption)
        var dirType = ""
        when (groupPosition) {
            0 -> {
                caption.text = if (multiSeedsEnabled) {
                    // Only multi-seed mode shows the seed count in the caption.
                    context.getString(R.string.seeds_multi, listFromGroup(groupPosition).size)
                } else {
                    context.getString(R.string.seeds)
                }
                dirType = "_seedsFull"
            }
            1 -> {
                caption.text = context.getString(R.string.fertilizers_with_count, listFromGroup(groupPosition).size)
                dirType = "_fertilizersFull"
            }
            2 -> {
                caption.text = context.getString(R.string.soil_protections_with_count, listFromGroup(groupPosition).size)
                dirType = "_pppFull"
            }
        }
        val imgAddItem = v.findViewById<ImageView>(R.id.ivAddGroupItem)
        // In single-seed mode only one seed item may be added
        imgAddItem.visibility = if (m_isReadOnly || groupPosition == 0 && listFromGroup(groupPosition).isNotEmpty() && !multiSeedsEnabled) View.GONE else View.VISIBLE
        // A new listener is attached on every bind, so a recycled view reports the type of its
        // current group.
        val dirTypeClosure = dirType
        imgAddItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemAddListener?.invoke(dirTypeClosure)
            }
        })
        return v
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.fertilizer_list_item, parent, false)
        val destItem = listFromGroup(groupPosition)[childPosition]
        // Each group looks up its item in the directory of its own type. The result is null when
        // the id is not found.
        val dirItem = when (groupPosition) {
            0 -> {
                Directory.findItem("_seedsFull", destItem.dirId)
            }
            1 -> {
                Directory.findItem("_fertilizersFull", destItem.dirId)
            }
            2 -> {
                Directory.findItem("_pppFull", destItem.dirId)
            }
            else -> null
        }
        // The unit stays "?" when the lookup finds nothing.
        var unitName = "?"
        if (dirItem != null) {
            unitName = when (groupPosition) {
                // These casts assume each directory type returns its matching item class.
                0 -> (dirItem as DirectorySeedItem).seedInfo.unitName
                1 -> (dirItem as DirectoryFertilizerItem).fertilizerInfo.unitName
                2 -> (dirItem as DirectorySoilProtectionItem).soilProtectionInfo.unitName
                else -> unitName
            }
        }
        val tvName = v.findViewById<TextView>(R.id.tvFertilizerName)
        val tvAmountPerSquare = v.findViewById<TextView>(R.id.tvFertilizerAmountPerSquare)
        val tvAmount = v.findViewById<TextView>(R.id.tvFertilizerAmount)
        tvName.text = destItem.formattedName
        tvAmountPerSquare.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_per_unit, destItem.amount, unitName, destItem.squareUnitName)
        // The total is the per-unit amount times the area. For example, 1.5 on a square of 4 shows
        // 6.
        tvAmount.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_true_double, destItem.amount * data.square, unitName)
        val delFertilizerImg = v.findViewById<ImageView>(R.id.imgDeleteFertilizer)
        if (!m_isReadOnly) {
            delFertilizerImg.tag = destItem
            delFertilizerImg.visibility = View.VISIBLE
            delFertilizerImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The captured positions come from bind time. They stay correct because
                    // notifyDataSetChanged rebinds every row after each removal.
                    listFromGroup(groupPosition).removeAt(childPosition)
                    notifyDataSetChanged()
                }
            })
        } else {
            // The view is hidden, but any listener from an earlier bind stays attached to it.
            delFertilizerImg.visibility = View.GONE
        }
        // The row's tag holds its item, so code that reads the view can get the item back.
        v.tag = destItem
        return v
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows cannot be selected; the delete icon is their only interaction.
        return false
    }
}
