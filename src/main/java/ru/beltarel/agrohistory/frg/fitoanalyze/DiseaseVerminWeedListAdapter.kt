/*
 * Shows a list of vermin, weed, disease and damage result items, one row each, and lets the user
 * add photos to a row or soft-delete it. Each row shows up to four value texts, an optional danger
 * icon, a thumbnail of the first image and an image count. The `items` list holds both live and
 * deleted entries. Every adapter position is an index into the filtered live list from
 * getActualItems, not into `items`. Photo capture starts in addPhoto, which passes the row index
 * to PhotoPicker. The result callbacks registered at construction later read PhotoPicker.itemIndex
 * back to find the row that gets the new image.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FitanDiseaseVerminWeedListItemBinding
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultDbItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.getOrElseNullSafe
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import java.io.File

/**
 * `items` is taken as given and changed in place by deleteItem, addItem and setItems. In read-only
 * mode no launchers are registered, the row menu is hidden and row clicks are not wired. dirType
 * is built into each registry key, so adapters built with different dirType values use different
 * keys.
 */
class DiseaseVerminWeedListAdapter(val items: MutableList<FitoanalyzeResultItem>, private val isReadOnly: Boolean, dirType: String
) : RecyclerView.Adapter<DiseaseVerminWeedListAdapter.FitanResultViewHolder>() {

    companion object {
        /**
         * Tag for the log lines written when a photo, video or gallery image is attached.
         */
        val TAG = DiseaseVerminWeedListAdapter::class.simpleName
    }

    /**
     * Rebuilt on every call, so it always reflects the current isDeleted flags. Example: items [A,
     * B(deleted), C] gives [A, C], so C is at position 1 even though it is at index 2 in `items`.
     */
    private fun getActualItems(): List<FitoanalyzeResultItem>{
        return items.filter{ !it.isDeleted }
    }
    /**
     * Deleted items stay in `items` so getDeletedDbItems and deletedItemsRaw can still return
     * them.
     */
    private fun getDeletedItems(): List<FitoanalyzeResultItem>{
        return items.filter{ it.isDeleted }
    }

    class FitanResultViewHolder(val binding: FitanDiseaseVerminWeedListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are recycled, so every branch below must set the visibility of each value view
         * it uses. Otherwise a row can keep a view state from the item it showed before.
         */
        fun bind(item: FitoanalyzeResultItem, parentAdapter: DiseaseVerminWeedListAdapter){
            binding.item = item
            //bind value views
            var controllerName = ""
            val tvDiseaseVerminWeedValue1 = binding.tvDiseaseVerminWeedValue1
            val tvDiseaseVerminWeedValue2 = binding.tvDiseaseVerminWeedValue2
            val tvDiseaseVerminWeedValue3 = binding.tvDiseaseVerminWeedValue3
            val tvDiseaseVerminWeedValue4 = binding.tvDiseaseVerminWeedValue4
            val imgDanger = binding.imgDanger
            // Hidden first, so only the branches that reach a percent value make it visible again.
            imgDanger.visibility = View.GONE

            // In each branch, value1 shows one of two things. If the level field is non-null and
            // non-zero, it shows a label from a resource array indexed by that level. Otherwise it
            // shows the numeric value with its unit, or "?" when the number is null.
            when (item) {
                is FitoanalyzeVerminItem -> {
                    controllerName = "VerminController"
                    // Boundary
                    if (item.boundary != null && item.boundary != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.verminBoundaries, item.boundary, "")
                    }else{
                        val unit = getOrElseNullSafe(parentAdapter.verminUnits, item.boundaryUnitValue, "")
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.boundaryValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), unit)
                        // The danger icon appears only when the looked-up unit text is exactly
                        // "%". Any other unit leaves it hidden.
                        if (unit == "%") {
                            imgDanger.visibility = View.VISIBLE
                            item.boundaryValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                        }
                    }
                    // Stage
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    tvDiseaseVerminWeedValue3.visibility = View.VISIBLE
                    tvDiseaseVerminWeedValue3.text = getOrElseNullSafe(parentAdapter.verminStages, item.stage, "")
                    // ept
                    tvDiseaseVerminWeedValue4.visibility = View.GONE
                }
                is GardeningVerminItem -> {
                    controllerName = "VerminController"
                    // Boundary
                    if (item.boundary != null && item.boundary != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.verminBoundaries, item.boundary, "")
                    }else{
                        val unit = getOrElseNullSafe(parentAdapter.verminUnits, item.boundaryUnitValue, "")
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.boundaryValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), unit)
                        if (unit == "%") {
                            imgDanger.visibility = View.VISIBLE
                            item.boundaryValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                        }
                    }
                    // Stage
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    tvDiseaseVerminWeedValue3.visibility = View.VISIBLE
                    tvDiseaseVerminWeedValue3.text = getOrElseNullSafe(parentAdapter.verminStages, item.stage, "")
                    // ept
                    tvDiseaseVerminWeedValue4.visibility = if (item.ept != null) View.VISIBLE else View.GONE
                    item.ept?.let { tvDiseaseVerminWeedValue4.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), "%")}
                }
                is FitoanalyzeWeedItem -> {
                    controllerName = "WeedsController"
                    // Rate
                    if (item.rate != null && item.rate != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.weedRates, item.rate, "")
                    }else{
                        val unit = getOrElseNullSafe(parentAdapter.weedUnits, item.rateUnitValue, "")
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.rateValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), unit)
                        if (unit == "%") {
                            imgDanger.visibility = View.VISIBLE
                            item.rateValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                        }
                    }
                    //number per sqm
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    // Stage
                    tvDiseaseVerminWeedValue3.visibility = View.VISIBLE
                    tvDiseaseVerminWeedValue3.text = getOrElseNullSafe(parentAdapter.weedStages, item.stage, "")
                    // eth
                    tvDiseaseVerminWeedValue4.visibility = View.GONE
                }
                is GardeningWeedItem -> {
                    controllerName = "WeedsController"
                    // Rate
                    if (item.rate != null && item.rate != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.weedRates, item.rate, "")
                    }else{
                        val unit = getOrElseNullSafe(parentAdapter.weedUnits, item.rateUnitValue, "")
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.rateValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), unit)
                        if (unit == "%") {
                            imgDanger.visibility = View.VISIBLE
                            item.rateValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                        }
                    }
                    //number per sqm
                    tvDiseaseVerminWeedValue2.visibility = if (item.numberPerSqm != null) View.VISIBLE else View.GONE
                    item.numberPerSqm?.let { tvDiseaseVerminWeedValue2.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toString(), AgrohistoryApp.getStringRes(R.string.unit_pcs))}
                    //height
                    tvDiseaseVerminWeedValue3.visibility = if (item.height != null) View.VISIBLE else View.GONE
                    item.height?.let { tvDiseaseVerminWeedValue3.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), AgrohistoryApp.getStringRes(R.string.unit_cm)) }
                    // eth
                    tvDiseaseVerminWeedValue4.visibility = if (item.eth != null) View.VISIBLE else View.GONE
                    item.eth?.let { tvDiseaseVerminWeedValue4.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), "%")}
                }
                is FitoanalyzeDiseaseItem -> {
                    controllerName = "DiseasesController"
                    // Spread
                    if (item.spreadLevel != null && item.spreadLevel != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.diseaseLevels, item.spreadLevel, "")
                    }else{
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.spread?.toStrNoTrailingZeroes("%.1f") ?: "?"), "%")
                        imgDanger.visibility = View.VISIBLE
                        item.spread?.let { imgDanger.setImageResource(getDangerImage(it)) }
                    }
                    // Value2
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    // Value3
                    tvDiseaseVerminWeedValue3.visibility = View.VISIBLE
                    // Development is always shown and falls back to "?" when it is null.
                    tvDiseaseVerminWeedValue3.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.development?.toStrNoTrailingZeroes("%.1f") ?: "?"), "%")
                    // Value4
                    tvDiseaseVerminWeedValue4.visibility = View.GONE
                }
                is GardeningDiseaseItem -> {
                    controllerName = "DiseasesController"
                    // Spread
                    if (item.spread != null && item.spread != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.diseaseLevels, item.spread, "")
                    }else{
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.spreadValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), "%")
                        imgDanger.visibility = View.VISIBLE
                        item.spreadValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                    }
                    // Value2
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    // Value3
                    tvDiseaseVerminWeedValue3.visibility = if (item.development != null) View.VISIBLE else View.GONE
                    item.development?.let { tvDiseaseVerminWeedValue3.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), "%") }
                    // Value4
                    tvDiseaseVerminWeedValue4.visibility = if (item.eth != null) View.VISIBLE else View.GONE
                    item.eth?.let { tvDiseaseVerminWeedValue4.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), "%") }
                }
                is GardeningDamageItem -> {
                    // The label still comes from diseaseLevels, but the numeric unit comes from
                    // damageSpreads. eth goes into the third view, not the fourth.
                    controllerName = "_damages"
                    // spread
                    if (item.spread != null && item.spread != 0) {
                        tvDiseaseVerminWeedValue1.text = getOrElseNullSafe(parentAdapter.diseaseLevels, item.spread, "")
                    }else{
                        val unit = getOrElseNullSafe(parentAdapter.damageSpreads, item.spreadUnitValue, "")
                        tvDiseaseVerminWeedValue1.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, (item.spreadValue?.toStrNoTrailingZeroes("%.1f") ?: "?"), unit)
                        if (unit == "%") {
                            imgDanger.visibility = View.VISIBLE
                            item.spreadValue?.let { imgDanger.setImageResource(getDangerImage(it)) }
                        }
                    }
                    // Value2
                    tvDiseaseVerminWeedValue2.visibility = View.GONE
                    // eth
                    tvDiseaseVerminWeedValue3.visibility = if (item.eth != null) View.VISIBLE else View.GONE
                    item.eth?.let { tvDiseaseVerminWeedValue3.text = AgrohistoryApp.getStringRes(R.string.value_with_unit_double, it.toStrNoTrailingZeroes("%.1f"), "%") }
                    // Value4
                    tvDiseaseVerminWeedValue4.visibility = View.GONE
                }
            }
            // bind value views end
            // hide menu button for readonly
            binding.imgDiseaseVerminWeedMenu.visibility = if (parentAdapter.isReadOnly) View.GONE else  View.VISIBLE

            binding.imgDiseaseVerminWeedMenu.setOnClickListener {
                val context = binding.root.context
                // A new popup is built on each click from the shared media actions menu.
                val popup = PopupMenu(context, binding.imgDiseaseVerminWeedMenu)
                popup.menuInflater.inflate(R.menu.media_files_actions, popup.menu)
                val actionCameraVideoItem = popup.menu.findItem(R.id.mediaActionAddCameraVideo)
                // The camera video entry is always hidden here. The gallery entry is hidden while
                // the current user has disablePhotoFromGallery set.
                actionCameraVideoItem?.isVisible = false
                val actionGalleryPhotoItem = popup.menu.findItem(R.id.mediaActionAddGalleryPhoto)
                actionGalleryPhotoItem?.isVisible  = !AgrohistoryApp.currentUser.disablePhotoFromGallery

                popup.setOnMenuItemClickListener { menuItem ->
                    val currentItemIndex = parentAdapter.getActualItems().indexOf(binding.item)
                    when (menuItem.itemId) {
                        // The camera entry passes source 1 and the gallery entry passes source 3
                        // on to PhotoPicker.addPhoto.
                        R.id.mediaActionAddCameraPhoto -> parentAdapter.addPhoto(currentItemIndex, 1)
                        R.id.mediaActionAddGalleryPhoto -> parentAdapter.addPhoto(currentItemIndex, 3)
                        R.id.mediaActionDelete -> {
                            parentAdapter.deleteItem(currentItemIndex)
                            // Fired after the soft delete, once onItemsChanged has already
                            // received the shortened list.
                            parentAdapter.onItemDeleteListener?.invoke()
                        }
                    }
                    // Returning true marks the menu click as handled.
                    true
                }
                popup.show()
            }
            //set image
            binding.ivDiseaseVerminWeedImage.clipToOutline = true
            if (item.images.size >= 1) {
                // Builds a 100-sized thumbnail name from the first image's source URI. The
                // thumbnail is loaded when that file exists, and the full source URI otherwise.
                val thumbImagePath = ImageUtil.getThumbFileName(item.images[0].absoluteSourceFileUri.toString(), 100)
                val thumbImageUri = Uri.parse(thumbImagePath)
                if (File(thumbImageUri.path ?: "").exists()) {
                    GlideApp.with(binding.ivDiseaseVerminWeedImage.context)
                        .load(thumbImageUri)
                        .centerCrop()
                        .into(binding.ivDiseaseVerminWeedImage)
                }else{
                    GlideApp.with(binding.ivDiseaseVerminWeedImage.context)
                        .load(item.images[0].absoluteSourceFileUri)
                        .centerCrop()
                        .into(binding.ivDiseaseVerminWeedImage)
                }

            } else {
                // Clearing the Glide request and the drawable stops a recycled row from keeping an
                // image from another item, or having a late load finish into it.
                GlideApp.with(binding.ivDiseaseVerminWeedImage.context).clear(binding.ivDiseaseVerminWeedImage)
                binding.ivDiseaseVerminWeedImage.setImageDrawable(null)
            }
            // Opens the gallery on the first image. Tapping a row with no images does nothing.
            binding.ivDiseaseVerminWeedImage.setOnClickListener {
                if (item.images.isNotEmpty()){
                    val fragment = GalleryFragment()
                    fragment.setImages(item.images)
                    fragment.setCurrentItem(item.images[0])
                    AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
                }
            }
            binding.tvDiseaseVerminWeedImageCount.text = item.images.size.toString()

            // disable click for read only
            if (!parentAdapter.isReadOnly) {
                binding.root.setOnClickListener {
                    parentAdapter.onItemClickListener?.invoke(controllerName, item)
                }
            }
        }
        /**
         * Maps a percent value to one of four icons by tens. Example: 5 gives smile_1, 15 gives
         * smile_2, 25 gives smile_3, and 30 or more gives smile_4. Negative values fall into the
         * first case.
         */
        private fun getDangerImage(value: Double): Int {
            return when {
                value < 10 -> R.drawable.ic_smile_1
                value < 20 -> R.drawable.ic_smile_2
                value < 30 -> R.drawable.ic_smile_3
                else -> R.drawable.ic_smile_4
            }
        }
    }

    /**
     * Receives the controllerName chosen in bind together with the tapped item.
     */
    var onItemClickListener: ((controllerName: String, item: FitoanalyzeResultItem) -> Unit)? = null
    /**
     * Called after a soft delete from the row menu, with no arguments.
     */
    var onItemDeleteListener: (() -> Unit)? = null
    /**
     * Receives the live list after every delete, add and set.
     */
    var onItemsChanged: ((items: List<FitoanalyzeResultItem>) -> Unit)? = null

    /**
     * The label arrays are loaded once at construction, and bind indexes them by each item's level
     * or unit value.
     */
    private val diseaseLevels: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.disease_spread_level)
    private val verminBoundaries: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_level)
    /**
     * The vermin unit array depends on AgrohistoryApp.isGardening() at construction time.
     */
    private val verminUnits =
        if (AgrohistoryApp.isGardening()) {
            AgrohistoryApp.getStringArrayRes(R.array.gardening_vermin_boundary_unit)
        }else{
            AgrohistoryApp.getStringArrayRes(R.array.vermin_boundary_unit)
        }
    private val verminStages: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.vermin_stage)
    private val weedRates: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.weed_rate_level)
    private val weedUnits: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.weed_rate_unit)
    private val weedStages: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.weed_stage)
    private val damageSpreads: Array<String> = AgrohistoryApp.getStringArrayRes(R.array.damage_spread_unit)

    /**
     * Registered on the main activity's result registry. The value is null in read-only mode or
     * when there is no main activity.
     */
    private val cameraLauncher = if (!isReadOnly) AgrohistoryApp.mainActivity?.activityResultRegistry?.register("diseaseVerminWeed_camera_$dirType", ActivityResultContracts.TakePicture(), CameraLauncherResult()) else null
    /**
     * The video contract reuses CameraLauncherResult, so both camera launchers report a Boolean
     * and share one handler.
     */
    private val videoLauncher = if (!isReadOnly) AgrohistoryApp.mainActivity?.activityResultRegistry?.register("diseaseVerminWeed_video_$dirType", PhotoPicker.TakeVideoContract(), CameraLauncherResult()) else null
    private val galleryLauncher = if (!isReadOnly) AgrohistoryApp.mainActivity?.activityResultRegistry?.register("diseaseVerminWeed_gallery_$dirType", ActivityResultContracts.GetContent(), GalleryLauncherResult()) else null

    /**
     * All rows share one layout, so viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FitanResultViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = FitanDiseaseVerminWeedListItemBinding.inflate(layoutInflater, parent, false)
        return FitanResultViewHolder(binding)
    }

    /**
     * position indexes the live list, which matches getItemCount.
     */
    override fun onBindViewHolder(holder: FitanResultViewHolder, position: Int) {
        val item = getActualItems()[position]
        holder.bind(item, this)
    }

    override fun getItemCount(): Int {
        return getActualItems().size
    }

    /**
     * Soft delete: the item only gets isDeleted set and stays in `items`. Example: with live [A,
     * B, C], position 1 flags B, the live list becomes [A, C] and removal of row 1 is notified.
     */
    private fun deleteItem(position: Int){
        if (position >= 0 && position < getActualItems().size) {
            getActualItems()[position].isDeleted = true
        }
        notifyItemRemoved(position)
        onItemsChanged?.invoke(getActualItems())
    }

    /**
     * Converts only live items with toDb, so deleted entries are left out.
     */
    val allItems: Array<FitoanalyzeResultDbItem> get() {
        return getActualItems().map { it.toDb() }.toTypedArray()
    }
    val allItemsRaw: Array<FitoanalyzeResultItem> get() {
        return getActualItems().toTypedArray()
    }
    /**
     * Deleted entries converted with toDb, kept apart from allItems.
     */
    fun getDeletedDbItems(): Array<FitoanalyzeResultDbItem>{
        return getDeletedItems().map { it.toDb() }.toTypedArray()
    }
    val deletedItemsRaw: Array<FitoanalyzeResultItem> get() {
        return getDeletedItems().toTypedArray()
    }
    /**
     * Only live items count, so a list whose entries are all deleted reports empty.
     */
    fun isEmpty(): Boolean {
        return getActualItems().isEmpty()
    }
    fun isNotEmpty(): Boolean {
        return getActualItems().isNotEmpty()
    }

    /**
     * Hands the row index, the source and all three launchers to PhotoPicker. In read-only mode
     * the launchers are null.
     */
    private fun addPhoto(itemIndex: Int, source: Int) {
        PhotoPicker.addPhoto(itemIndex, source, cameraLauncher, videoLauncher, galleryLauncher)
    }

    //Add new or Replace if exist with same id
    fun addItem(item: FitoanalyzeResultItem?, fitanId: String) {
        // A null item is ignored, with no notification or callback.
        if (item != null){
            // fitanId is set before the id lookup, so a replacement also carries the given
            // fitanId.
            item.fitanId = fitanId
            // The search covers all of `items`, deleted entries included, so an item whose id
            // matches a deleted entry takes its slot.
            val itemIndex = items.indexOfFirst { i -> i.id == item.id }
            if (itemIndex != -1){
                items[itemIndex] = item
                // The notify position must come from the live list, because the index in `items`
                // differs once earlier entries are deleted.
                val actualItemIndex = getActualItems().indexOfFirst { i -> i.id == item.id }
                notifyItemChanged(actualItemIndex)
            }else {
                items.add(item)
                // A new item goes to the end of `items`. If it is not deleted, that makes it the
                // last live row, at size - 1.
                notifyItemInserted(getActualItems().size - 1)
            }
            onItemsChanged?.invoke(getActualItems())
        }
    }

    /**
     * Removal is notified with the old live count before clearing, and insertion with the new live
     * count afterwards. Deleted entries in newItems are kept but not shown.
     */
    fun setItems(newItems: List<FitoanalyzeResultItem>){
        notifyItemRangeRemoved(0, getActualItems().size)
        items.clear()
        items.addAll(newItems)
        notifyItemRangeInserted(0, getActualItems().size)
        onItemsChanged?.invoke(getActualItems())
    }

    /**
     * Callback function when result from camera (photo or video) come back to app
     */
    inner class CameraLauncherResult: ActivityResultCallback<Boolean>{
        override fun onActivityResult(result: Boolean) {
            if (result){
                val fi = FileInfo(
                    U.generateNewGUID(),
                    "00000000-0000-0000-0000-000000000000",
                    PhotoPicker.tmpMediaFile?.absolutePath ?: "",
                    null,
                    4,
                    null,
                    -1L,
                    null
                )
                val imageInfo = ImageInfo(fi, 3, File(PhotoPicker.tmpMediaFile?.absolutePath ?: ""))
                // The range check covers an index of -1 and a live list that has shrunk since the
                // capture started. In either case the image is dropped.
                if (PhotoPicker.itemIndex != -1 && PhotoPicker.itemIndex < getActualItems().size) {
                    getActualItems()[PhotoPicker.itemIndex].images.add(imageInfo)
                    // Rebinding the row refreshes its thumbnail and image count.
                    notifyItemChanged(PhotoPicker.itemIndex)
                    Log.i(TAG, "Fitoanalyze result item photo/video added. Count: ${getActualItems()[PhotoPicker.itemIndex].images.size}")
                }
            }else{
                PhotoPicker.cleanup()
            }
        }
    }
    /**
     * Callback function when result from gallery (images and other select from native dialog) come back to app
     */
    inner class GalleryLauncherResult: ActivityResultCallback<Uri?>{
        /**
         * A null URI, meaning nothing was picked, leaves everything unchanged and runs no cleanup.
         */
        override fun onActivityResult(result: Uri?) {
            if (result != null) {
                // The picked URI string is stored as the file path, and the URI itself is passed
                // to ImageInfo.
                val fi = FileInfo(
                    U.generateNewGUID(),
                    "00000000-0000-0000-0000-000000000000",
                    result.toString(),
                    null,
                    4,
                    null,
                    -1L,
                    null
                )
                val imageInfo = ImageInfo(fi, 0, result)
                // Same bounds check as the camera callback. An image for a row that is out of
                // range is not attached.
                if (PhotoPicker.itemIndex != -1 && PhotoPicker.itemIndex < getActualItems().size) {
                    getActualItems()[PhotoPicker.itemIndex].images.add(imageInfo)
                    notifyItemChanged(PhotoPicker.itemIndex)
                    Log.i(TAG, "Image uri added. Count: ${getActualItems()[PhotoPicker.itemIndex].images.size}")
                }
            }
        }
    }
}
