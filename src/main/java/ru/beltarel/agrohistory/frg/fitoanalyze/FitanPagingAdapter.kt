/*
 * Shows a paged list of fitan records (Fitoanalyze, GardeningFitan and ControlAct) as cards in a
 * RecyclerView. onCreateViewHolder inflates the card and gives each holder the adapter's field,
 * the lazily computed template flag and the click callback. onBindViewHolder passes the item to
 * bind, which fills every view from the record, its syncStatus bits and lookups in
 * AgrohistoryApp.objectsCache. The card's delete and restore buttons flip bit 4 of syncStatus
 * through setSyncStatus. DIFF_CALLBACK matches items by fitanId and compares their contents with
 * the concrete type's equals.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.showTapTargetOnce
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull

/**
 * When field is null the list may mix records from several fields, so the info text looks up each
 * record's field or section by name. When field is set, non-gardening cards take the culture name
 * from field cast to Cropfield.
 */
class FitanPagingAdapter(
    private val field: DrawableShape?,
    private val onItemClick: (BaseFitan) -> Unit
) : PagingDataAdapter<BaseFitan, FitanPagingAdapter.FitanViewHolder>(DIFF_CALLBACK) {

    /**
     * Each view is looked up once per holder and may be null, so every access uses ?. and the
     * layout can leave out any of these views.
     */
    class FitanViewHolder(
        root: View,
        private val field: DrawableShape?,
        private val hasTemplates: Boolean,
        private val onItemClick: (BaseFitan) -> Unit
    ) : RecyclerView.ViewHolder(root) {

        /**
         * Assigned at the start of every bind. The click listeners read this property when
         * clicked, so a recycled holder acts on the record it was last bound to.
         */
        lateinit var fitan: BaseFitan

        private val imgIcon: ImageView? = itemView.findViewById(R.id.cropfieldFitAnItem_Image)
        private val tvName: TextView? = itemView.findViewById(R.id.tvName)
        private val txtTemplate: TextView? = itemView.findViewById(R.id.tvTemplate)
        private val txtRevealedBy: TextView? = itemView.findViewById(R.id.tvRevealedBy)
        private val tvControlActLayer: TextView? = itemView.findViewById(R.id.tvControlActLayer)
        private val tvCreationDate: TextView? = itemView.findViewById(R.id.tvControlActDate)
        private val txtInfo: TextView? = itemView.findViewById(R.id.tvFitanInfo)
        private val ivDeleteFitan: ImageView? = itemView.findViewById(R.id.ivDeleteFitan)
        private val ivRestoreFitan: ImageView? = itemView.findViewById(R.id.ivRestoreFitan)
        private val ivFitanSyncError: ImageView? = itemView.findViewById(R.id.ivFitanSyncError)
        private val ivFitanSyncNew: ImageView? = itemView.findViewById(R.id.ivFitanSyncNew)
        private val ivFitanSyncOk: ImageView? = itemView.findViewById(R.id.ivFitanSyncOk)

        private val viewDeletedOverlay: View? = itemView.findViewById(R.id.viewDeletedOverlay)

        /**
         * Every view's visibility and text is set on both sides of each branch because holders are
         * recycled; a branch that skipped a view would leave the previous record's state showing.
         */
        fun bind(_fitan: BaseFitan) {
            fitan = _fitan
            try {
                // Loads the thumbnail stored under fitanId at size 480. If the loader returns
                // false or throws, the type's default icon is used instead.
                if (ImageUtil.loadThumbnailIntoImageView(fitan.fitanId, imgIcon, 480, true)) {
                } else {
                    imgIcon?.setImageDrawable(AgrohistoryApp.getDrawableRes(if (fitan is ControlAct) R.drawable.control_act else R.drawable.fitan_large))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                imgIcon?.setImageDrawable(AgrohistoryApp.getDrawableRes(if (fitan is ControlAct) R.drawable.control_act else R.drawable.fitan_large))
            }

            // A missing user or an empty name hides the whole "revealed by" line.
            val name = fitan.user?.nameAndSurname() ?: ""
            if (name.isNotEmpty()) {
                txtRevealedBy?.text = AgrohistoryApp.getTextRes(if (fitan is ControlAct) R.string.control_act_user_bold else R.string.fitan_revealed_by, name)
                txtRevealedBy?.visibility = View.VISIBLE
            } else {
                txtRevealedBy?.visibility = View.GONE
            }

            if (fitan is ControlAct) {
                val actName = (fitan as ControlAct).name
                // The view is hidden when the act's name is null or empty, but its text is still
                // set.
                tvName?.visibility = if (actName != null && actName.isNotEmpty()) View.VISIBLE else View.GONE
                tvName?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.control_act_name_bold, actName), Html.FROM_HTML_MODE_LEGACY)
                val layerId = (fitan as ControlAct).layerId
                // layerName is null only when layerId is null, which hides the row. A layerId not
                // found in the current user's layers shows "?".
                val layerName = layerId?.let { id ->
                    AgrohistoryApp.currentUser.layers.find { layerId == it.layerId }?.layerName ?: "?"
                }
                tvControlActLayer?.visibility = if(layerName != null) View.VISIBLE else View.GONE
                tvControlActLayer?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.control_act_layer_bold, layerName), Html.FROM_HTML_MODE_LEGACY)
                tvCreationDate?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.control_act_date_bold, fitan.creationDate.toDateTimeStringNonNull()), Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvName?.visibility = View.GONE
                tvControlActLayer?.visibility = View.GONE
                // Records that are not ControlAct use the generic creation-date label and hide the
                // act-only rows.
                tvCreationDate?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.creation_date_bold, fitan.creationDate.toDateTimeStringNonNull()), Html.FROM_HTML_MODE_LEGACY)
            }

            //show template only if we have it
            if (hasTemplates && (fitan is Fitoanalyze || fitan is ControlAct)) {
                txtTemplate?.visibility = View.VISIBLE
                // Uses the Fitoanalyze template, then the ControlAct template, then a "no
                // template" placeholder. The placeholder's angle brackets are written as &lt; and
                // &gt;.
                txtTemplate?.text = AgrohistoryApp.getTextRes(R.string.template_name_bold,
                    (fitan as? Fitoanalyze)?.template?.formattedName ?:
                    (fitan as? ControlAct)?.template?.formattedName ?:
                    ("&lt;" + AgrohistoryApp.getStringRes(R.string.no_template) + "&gt;")
                )
            } else {
                txtTemplate?.visibility = View.GONE
            }

            // The delete button needs deleting to be enabled for the record's type and the record
            // to belong to the current user. The deleted-bit check below can hide it again.
            ivDeleteFitan?.visibility = if (
                ((fitan is ControlAct && ControlAct.deletingEnabled()) || (fitan !is ControlAct && Fitoanalyze.deletingEnabled())) &&
                fitan.userId == AgrohistoryApp.currentUser.userId
            ) View.VISIBLE else View.GONE

            // All three icons are reset first so that exactly one ends up visible. Bit 0x100 wins
            // over bits 1 and 2 (mask 3). For example, 0x101 shows the error icon, 2 shows the new
            // icon, and 0 or 4 shows the ok icon.
            ivFitanSyncError?.visibility = View.GONE
            ivFitanSyncNew?.visibility = View.GONE
            ivFitanSyncOk?.visibility = View.GONE
            // 0x100 - sync failed, 3 - not yet synced, otherwise synced
            when {
                (fitan.syncStatus and 0x100) != 0 -> ivFitanSyncError?.visibility = View.VISIBLE
                (fitan.syncStatus and 3) != 0 -> ivFitanSyncNew?.visibility = View.VISIBLE
                else -> ivFitanSyncOk?.visibility = View.VISIBLE
            }

            // 4 - marked as deleted
            if ((fitan.syncStatus and 4) != 0) {
                // Bit 4 marks the record as deleted: the overlay and restore button appear and
                // delete is hidden, whatever the check above decided. Status 5 shows both the new
                // icon and the overlay.
                viewDeletedOverlay?.visibility = View.VISIBLE
                ivRestoreFitan?.visibility = View.VISIBLE


                ivDeleteFitan?.visibility = View.GONE
            } else {
                ivRestoreFitan?.visibility = View.GONE
                viewDeletedOverlay?.visibility = View.GONE
            }

            // Only Fitoanalyze records have parameters; for other types this is null.
            val parameters = (fitan as? Fitoanalyze)?.getParameters(true)

            val dateString = fitan.dateString
            // State comes from a GardeningFitan's own text, else the Fitoanalyze parameter with
            // fixed id 0, else the neutral "not specified" string.
            val stateString = (fitan as? GardeningFitan)?.stateToString()
                ?: parameters?.let { Fitoanalyze.getParamByFixedId(it, 0) }?.getValueToDisplay()
                ?: AgrohistoryApp.getStringRes(R.string.not_specified_neutral)

            // Danger degree follows the same order using fixed parameter id 1, with the feminine
            // "not specified" form as the fallback.
            val dangerString = (fitan as? GardeningFitan)?.dangerDegreeToString()
                ?: parameters?.let { Fitoanalyze.getParamByFixedId(it, 1) }?.getValueToDisplay()
                ?: AgrohistoryApp.getStringRes(R.string.not_specified_female)

            // The info text has four cases: a ControlAct shows its note; with no field the field
            // or section is looked up per record; with a field, gardening records show only the
            // row, and other records take the culture from field.
            if (fitan is ControlAct) {
                txtInfo?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.control_act_note_bold,
                    (fitan as? ControlAct)?.note ?: ""
                ), Html.FROM_HTML_MODE_LEGACY)
            } else if (field == null) {
                var info: String

                if(fitan is GardeningFitan) {
                    // The section is looked up by fieldId and the row by rowId. Any that is
                    // missing is shown as "?" in the text.
                    val section = AgrohistoryApp.objectsCache.getGardeningSection(fitan.fieldId)
                    val row = AgrohistoryApp.objectsCache.getGardeningRow((fitan as GardeningFitan).rowId)

                    if(section != null) {
                        // State and danger are HTML-escaped before they go into the markup passed
                        // to Html.fromHtml.
                        txtInfo?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.gardening_fitan_info_with_field,
                            dateString,
                            section.title,
                            section.layerName,
                            row?.number ?: "?",
                            Html.escapeHtml(stateString),
                            Html.escapeHtml(dangerString)
                        ), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        txtInfo?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.gardening_fitan_info_with_field,
                            dateString,
                            "?",
                            "?",
                            row?.number ?: "?",
                            Html.escapeHtml(stateString),
                            Html.escapeHtml(dangerString)
                        ), Html.FROM_HTML_MODE_LEGACY)
                    }
                } else {
                    // The cropfield is found by fieldId as a feature id. If it is missing, its
                    // name, layer and culture are replaced by "?".
                    val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fitan.fieldId)
                    info = if (cropfield != null) {
                        AgrohistoryApp.getStringRes(R.string.fitan_info_with_field,
                            dateString,
                            cropfield.name,
                            cropfield.layerName,
                            Html.escapeHtml(stateString),
                            cropfield.cultureName,
                            Html.escapeHtml(dangerString)
                        )
                    } else {
                        AgrohistoryApp.getStringRes(R.string.fitan_info_with_field,
                            dateString,
                            "?",
                            "?",
                            Html.escapeHtml(stateString),
                            "?",
                            Html.escapeHtml(dangerString)
                        )
                    }
                    // Only a Fitoanalyze can have an inventory request. Its status text and colour
                    // hex are appended as a further fragment of the same HTML.
                    val request = (fitan as? Fitoanalyze)?.inventoryRequest
                    if (request != null) {
                        info += AgrohistoryApp.getStringRes(R.string.fitans_info_inventory_request, request.getStatusString(), request.getStatusColorHex())
                    }
                    // Set as SPANNABLE so the styled spans from Html.fromHtml are kept.
                    txtInfo?.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                }
            } else if (fitan is GardeningFitan) {
                val row = AgrohistoryApp.objectsCache.getGardeningRow((fitan as GardeningFitan).rowId)

                txtInfo?.text = Html.fromHtml(AgrohistoryApp.getStringRes(R.string.gardening_fitan_info,
                    dateString,
                    row?.number ?: "?",
                    Html.escapeHtml(stateString),
                    Html.escapeHtml(dangerString)
                ), Html.FROM_HTML_MODE_LEGACY)
            } else {
                // field is non-null here, and the cast throws if it is some other DrawableShape
                // than a Cropfield.
                var info = AgrohistoryApp.getStringRes(R.string.fitan_info,
                    dateString,
                    Html.escapeHtml(stateString),
                    (field as Cropfield).cultureName,
                    Html.escapeHtml(dangerString))
                val request = (fitan as? Fitoanalyze)?.inventoryRequest
                if (request != null)
                    info += AgrohistoryApp.getStringRes(R.string.fitans_info_inventory_request, request.getStatusString(), request.getStatusColorHex())

                txtInfo?.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            }

            // Runs showTapTargetOnce on the ok icon under the key "fitanSyncStatus" whenever that
            // view exists in the layout, whether or not the icon is visible.
            if (ivFitanSyncOk != null) {
                showTapTargetOnce(
                    ivFitanSyncOk,
                    R.string.sync_status_title,
                    R.string.sync_status,
                    "fitanSyncStatus"
                )
            }

            // Listeners are replaced on every bind and read fitan only when clicked.
            itemView.setOnClickListener {
                onItemClick(fitan)
            }

            // The delete dialog dereferences activity with !!, so a main activity must exist when
            // the button is clicked. The toasts pass the same value as their context.
            val activity = AgrohistoryApp.mainActivity

            ivDeleteFitan?.setOnClickListener {
                AlertDialog.Builder(activity!!)
                    .setTitle(R.string.warning)
                    .setMessage(if (fitan is ControlAct) R.string.control_act_delete_warning else R.string.fitan_delete_warning)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val oldsyncstatus = fitan.syncStatus
                        // Sets bit 4 and keeps the stored syncError. For a ControlAct, the
                        // syncStatus property is then given back the value it had before the call.
                        fitan.setSyncStatus(fitan.syncStatus or 4, fitan.syncError)
                        (fitan as? ControlAct)?.apply {
                            syncStatus = oldsyncstatus
                        }
                    }.show()
            }

            ivRestoreFitan?.setOnClickListener {
                val oldsyncstatus = fitan.syncStatus
                // Clears bit 4 and leaves the other bits alone; for example, 6 becomes 2. A
                // ControlAct's syncStatus is then assigned its earlier value, the same as on
                // delete.
                fitan.setSyncStatus(fitan.syncStatus and 4.inv(), fitan.syncError)
                (fitan as? ControlAct)?.apply {
                    syncStatus = oldsyncstatus
                }
            }

            // Shows the record's stored syncError inside the "sync failed" message.
            ivFitanSyncError?.setOnClickListener {
                Toast.makeText(
                    activity,
                    AgrohistoryApp.getStringRes(
                        R.string.fitan_sync_status_failed,
                        fitan.syncError
                    ), Toast.LENGTH_LONG
                ).show()
            }
            // The message text depends on whether the record is a ControlAct or a plain fitan.
            ivFitanSyncNew?.setOnClickListener {
                Toast.makeText(
                    activity,
                    if (fitan is ControlAct) R.string.control_act_sync_status_new else R.string.fitan_sync_status_new, Toast.LENGTH_LONG
                ).show()
            }
            ivFitanSyncOk?.setOnClickListener {
                Toast.makeText(
                    activity,
                    if (fitan is ControlAct) R.string.control_act_sync_status_ok else R.string.fitan_sync_status_ok, Toast.LENGTH_LONG
                ).show()
            }

            // A clickable overlay takes the touches that land on it instead of passing them to the
            // views beneath.
            viewDeletedOverlay?.isClickable = true
        }
    }

    /**
     * Runs a database count the first time a holder is created. The count covers templates of the
     * user's allowed types, joined with joinToString. The result is kept for the adapter's
     * lifetime, so templates added later do not change it.
     */
    private val hasTemplates by lazy {
        AppDb.getInstance().DAO().countFitanTemplates(AgrohistoryApp.currentUser.allowedTemplateTypes.joinToString()) > 0
    }

    companion object {
        /**
         * Items are the same when fitanId matches. Contents are compared with the old item's
         * concrete type's equals; an old item of any other type counts as changed and is rebound.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BaseFitan>() {
            override fun areItemsTheSame(oldItem: BaseFitan, newItem: BaseFitan) =
                oldItem.fitanId == newItem.fitanId

            override fun areContentsTheSame(oldItem: BaseFitan, newItem: BaseFitan): Boolean {
                return (oldItem as? Fitoanalyze)?.equals(newItem)
                    ?: (oldItem as? GardeningFitan)?.equals(newItem)
                    ?: (oldItem as? ControlAct)?.equals(newItem) ?: false
            }
        }
    }

    override fun onBindViewHolder(holder: FitanViewHolder, position: Int) {
        // getItem returns null for placeholders that are not loaded yet, and then the holder is
        // left as it was.
        getItem(position)?.apply { holder.bind( this) }
    }

    /**
     * The view is inflated against parent for its layout params but not attached; RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FitanViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cropfield_fitan_list_item, parent, false)

        return FitanViewHolder(view, field, hasTemplates, onItemClick)
    }
}
