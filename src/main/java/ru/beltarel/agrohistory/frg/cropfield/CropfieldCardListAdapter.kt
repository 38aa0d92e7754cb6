/*
 * Builds the list of actions shown on a field card and turns a tap on a row into navigation. The
 * constructor picks one of two action sets from AgrohistoryApp.isGardening. For ordinary fields it
 * reads per-field record counts from the database and builds them into the labels; for gardening
 * sections it offers rows and inspections. getView binds the icon and label and attaches a click
 * handler that switches on the row's action tag, not its position, to open the matching fragment
 * through MainActivity. The adapter must therefore be created with a MainActivity context.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.getStringRes
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.CommentsFragment
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment
import ru.beltarel.agrohistory.frg.croprotation.CropRotationListFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.frg.gardening.GardeningRowListFragment
import ru.beltarel.agrohistory.frg.inventory.InventoryListFragment
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeCropPiles
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationListFragment
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.QualityEvaluation
import ru.beltarel.agrohistory.obj.Writeoff

/**
 * Адаптер для списка действий в карточке поля
 */
class CropfieldCardListAdapter(context: Context, private val cropfield: Cropfield?, private val section: GardeningSection?) :
    ArrayAdapter<CropfieldCardListAdapter.CardActionItem>(context, R.layout.cropfield_card_list_item) {
    /**
     * Tags are matched by value in the click handler, so their numeric order need not follow the
     * list order, but each value must stay distinct or a tap would reach the wrong branch.
     */
    companion object {
        const val ACTION_OPERATIONS = 0
        const val ACTION_CHARTS = 2
        const val ACTION_WRITEOFFS = 3
        const val ACTION_INSPECTIONS = 4
        const val ACTION_CROP_PILES = 5
        const val ACTION_QE = 7
        const val ACTION_FORECAST = 1
        const val ACTION_TECH_MAPS = 6
        const val ACTION_CROP_ROTATION = 8
        const val ACTION_NOTES = 9
        const val ACTION_ROWS = 10
    }

    /**
     * One row of the card: the tag used for click routing, a drawable id and the finished label
     * text.
     */
    class CardActionItem(val actionTag: Int, val actionIcon: Int, val actionName: String) {
        /**
         * Resolves the string resource when the item is built, so the label is fixed text from
         * then on.
         */
        constructor(actionTag: Int, actionIcon: Int, actionNameRes: Int) : this(
            actionTag,
            actionIcon,
            AgrohistoryApp.getStringRes(actionNameRes)
        )
    }

    /**
     * Holds the same items that are passed to addAll; the click handler reads from here by
     * position.
     */
    private val actionList: ArrayList<CardActionItem> = ArrayList()

    /**
     * Counts are queried once, synchronously, while the adapter is built, so the labels do not
     * change after later edits unless a new adapter is made.
     */
    init {
        if (!AgrohistoryApp.isGardening) {
            // With a null cropfield every count falls back to 0. When Fitoanalyze.accessOnlyMine()
            // is true the current user's id is passed to the query, otherwise null.
            val inspectionsQty =
                if (cropfield != null) AppDb.getInstance().DAO().countFitansForFeature(
                    cropfield.featureId,
                    if (Fitoanalyze.accessOnlyMine()) AgrohistoryApp.currentUser.userId else null
                ) else 0
            val cropPilesQty =
                if (cropfield != null) AppDb.getInstance().DAO()
                    .countCropPilesForCropfield(cropfield.cropfieldId) else 0
            val writeoffQty = if (cropfield != null) AppDb.getInstance().DAO().countWriteoffForFeature(cropfield.year, cropfield.featureId) else 0
            val agropersQty = if (cropfield != null) AppDb.getInstance().DAO().countAgropersForCropfield(cropfield.cropfieldId) else 0
            val qeCount =
                if (cropfield != null) AppDb.getInstance().DAO().countQualityEvaluationForCropfield(cropfield.cropfieldId) else 0
            val notesCount =
                if (cropfield != null) AppDb.getInstance().DAO().countNotesForCropfield(cropfield.cropfieldId) else 0

            // Optional rows depend on each page's pageEnabled(); forecast, charts, tech maps, crop
            // rotation and notes are always added in this branch.
            if (Agroper.pageEnabled()) {
                // The count is formatted into the resource string, so with 3 operations the label
                // is cropfield_card_operations filled with 3.
                actionList.add(
                    CardActionItem(
                        ACTION_OPERATIONS,
                        R.drawable.ic_spade,
                        getStringRes(R.string.cropfield_card_operations, agropersQty).toString()
                    )
                )
            }
            actionList.add(CardActionItem(ACTION_FORECAST, R.drawable.ic_forecast, R.string.cropfield_card_forecast))
            actionList.add(CardActionItem(ACTION_CHARTS, R.drawable.ic_bar_chart_24px, R.string.cropfield_card_charts))
            if (Writeoff.pageEnabled()) {
                actionList.add(
                    CardActionItem(
                        ACTION_WRITEOFFS,
                        R.drawable.ic_drawer_fields,
                        getStringRes(R.string.writeoffs_with_count, writeoffQty).toString()
                    )
                )
            }
            if (Fitoanalyze.pageEnabled()) {
                actionList.add(
                    CardActionItem(
                        ACTION_INSPECTIONS, R.drawable.binoculars,
                        getStringRes(R.string.cropfield_card_fitoanalyzes_with_count, inspectionsQty).toString()
                    )
                )
            }
            if (CropPile.pageEnabled()) {
                actionList.add(
                    CardActionItem(
                        ACTION_CROP_PILES,
                        R.drawable.beetroot,
                        getStringRes(R.string.crop_piles_with_count, cropPilesQty).toString()
                    )
                )
            }
            actionList.add(
                CardActionItem(
                    ACTION_TECH_MAPS,
                    R.drawable.technology_icon,
                    getStringRes(R.string.techmaps_menu_name).toString()
                )
            )

            if (QualityEvaluation.pageEnabled()) {
                actionList.add(
                    CardActionItem(
                        ACTION_QE, R.drawable.ic_quality_control,
                        getStringRes(R.string.cropfield_card_quality_evaluation, qeCount).toString()
                    )
                )
            }
            actionList.add(
                CardActionItem(
                    ACTION_CROP_ROTATION, R.drawable.ic_sync,
                    R.string.croprotation
                )
            )

            actionList.add(
                CardActionItem(
                    ACTION_NOTES, R.drawable.ic_baseline_edit_note_24,
                    getStringRes(R.string.field_notes_with_count, notesCount).toString()
                )
            )


        } else {
            // Gardening mode counts inspections by section id, or 0 when there is no section.
            val inspectionsQty =
                if (section != null) AppDb.getInstance().DAO().countGardeningFitansForSection(section.id) else 0
            actionList.add(CardActionItem(
                ACTION_ROWS, R.drawable.ic_ops, R.string.gardening_field_card_rows
            ))
            actionList.add(
                CardActionItem(
                    ACTION_INSPECTIONS, R.drawable.binoculars,
                    getStringRes(R.string.cropfield_card_fitoanalyzes_with_count, inspectionsQty).toString()
                )
            )
        }
        // Copies the built list into the ArrayAdapter, which getItem reads from when binding.
        addAll(actionList)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        // Reuses a recycled row when one is given; otherwise it inflates a new row without
        // attaching it, because the list attaches it itself.
        if (convertView == null) {
            val layoutInflater = (context as Activity).layoutInflater
            convertView = layoutInflater.inflate(R.layout.cropfield_card_list_item, parent, false)
        }
        // The listener is set on every bind, so a recycled row always routes to the position it
        // currently shows.
        convertView!!.setOnClickListener {
            val activity = context as MainActivity
            val item = actionList[position]
            // The mode is checked again at click time; a tag with no branch in the current mode
            // does nothing.
            if (AgrohistoryApp.isGardening) {
                when (item.actionTag) {
                    ACTION_INSPECTIONS -> {
                        // Gardening inspections are opened for the section id, not for a cropfield
                        // id.
                        activity.setCurrentFragment(FitAnListFragment.newInstance(section?.let { it.id }), true, null)
                    }
                    ACTION_ROWS -> {
                        activity.setCurrentFragment(GardeningRowListFragment.newInstance(section!!.id), true, null)
                    }
                }

            } else {
                when (item.actionTag) {
                    ACTION_OPERATIONS -> {
                        activity.setCurrentFragment(
                            AgroperListFragment.newInstance(cropfield?.cropfieldId),
                            true,
                            null
                        )
                    }
                    ACTION_FORECAST -> {
                        // The forecast action does nothing when there is no cropfield.
                        cropfield?.let { cropfield ->
                            activity.setCurrentFragment(
                                CropfieldForecastFragment.newInstance(cropfield.featureId), true, null
                            )
                        }
                    }
                    ACTION_CHARTS -> {
                        // The chart fragment receives the cropfield through its property before it
                        // is shown; its pager adapter gets the value later, in onViewCreated.
                        val ccf = CropfieldChartsFragment()
                        ccf.cropfield = cropfield
                        activity.setCurrentFragment(ccf, true, null)
                    }
                    ACTION_WRITEOFFS -> {
                        activity.setCurrentFragment(
                            InventoryListFragment.newInstance(cropfield?.featureId),
                            true,
                            null
                        )
                    }
                    ACTION_INSPECTIONS -> {
                        activity.setCurrentFragment(
                            FitAnListFragment.newInstance(cropfield?.cropfieldId),
                            true,
                            null
                        )
                    }
                    ACTION_CROP_PILES -> {
                        // The map state is read before doChangeMode, so the state from before the
                        // switch, not after it, is passed along with the map fragment.
                        val currentState = AgrohistoryApp.mapManager.state
                        // Switches the shared map into crop pile mode with this field's piles
                        // loaded asynchronously; cropfield must not be null here.
                        AgrohistoryApp.mapManager.doChangeMode(
                            MapModeCropPiles(
                                AppDb.getInstance().DAO()
                                    .loadCropPilesForCropfieldAsync(cropfield!!.cropfieldId),
                                cropfield
                            )
                        )
                        activity.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, currentState)
                    }
                    ACTION_TECH_MAPS -> {
                        activity.setCurrentFragment(TechmapListFragment.newInstance(cropfield?.cropfieldId), true, null)
                    }
                    ACTION_QE -> {
                        activity.setCurrentFragment(
                            QualityEvaluationListFragment.newInstance(cropfield?.cropfieldId),
                            true,
                            null
                        )
                    }
                    ACTION_CROP_ROTATION -> {
                        val ccf = CropRotationListFragment()
                        ccf.setCropfield(cropfield)
                        activity.setCurrentFragment(ccf, true, null)
                    }
                    ACTION_NOTES -> {
                        // Opening notes requires a non-null cropfield.
                        activity.setCurrentFragment(
                            CommentsFragment.newInstance(cropfield!!.cropfieldId, false, true),
                            true,
                            null
                        )
                    }
                }
            }
        }
        // Binding reads from getItem, which holds the same items as actionList.
        val ivItem = convertView.findViewById<View>(R.id.ivCropfieldCardListItem) as ImageView
        ivItem.setImageResource(getItem(position)!!.actionIcon)
        val tvItem = convertView.findViewById<View>(R.id.tvCropfiledCardListItem) as TextView
        tvItem.text = getItem(position)!!.actionName
        return convertView
    }
}
