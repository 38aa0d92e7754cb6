/*
 * Shows an editable list of CombinationResource rows in a RecyclerView. In each row the user picks
 * a material, enters an amount and attaches photos or videos. When availableResources is set,
 * materials come from those ConsignmentItem entries and amounts are moved in and out of them as
 * the user types. Each row then listens to its entry's amount LiveData, so a change made in one
 * row updates the limits shown in the others. Otherwise materials come from reference lists chosen
 * by resourceType, and no limit applies. Photo picks go through PhotoPicker: addPhoto hands over a
 * row index, and the launcher callbacks read PhotoPicker.itemIndex to find the row the result
 * belongs to.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.io.File
import java.io.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.commons.adapters.AvailableResourceSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.ResourceSpinnerAdapter
import ru.beltarel.agrohistory.databinding.CombinationResourceBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.obj.CombinationResource
import ru.beltarel.agrohistory.obj.ConsignmentItem
import ru.beltarel.agrohistory.obj.Fertilizer
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.ResourceItem
import ru.beltarel.agrohistory.obj.SeedFullName
import ru.beltarel.agrohistory.obj.SoilProtection
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.U.generateNewGUID
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes

/**
 * data is the list shown and is changed in place: rows are removed from it and images are appended
 * to its items. selfIndex only makes the result-registry keys distinct between adapter instances.
 * commonClickListener, when given, is set on the root view of every row.
 */
class CombinationResourceAdapter(
    private val data: MutableList<CombinationResource>,
    private val mode: Int,
    selfIndex: Int,
    private val isConsumption: Boolean,
    private val writeoffListMode: Boolean,
    private val commonClickListener: View.OnClickListener?
) : RecyclerView.Adapter<CombinationResourceAdapter.CombinationResourceViewHolder>() {

    companion object {
        /**
         * Tag used by the log lines in the launcher callbacks.
         */
        val TAG = CombinationResourceAdapter::class.simpleName
    }

    /**
     * When non-null, the spinner offers only these entries, limits are calculated and entered
     * amounts are subtracted from them. When null, materials come from the reference list of the
     * row's type and no limit is set.
     */
    var availableResources: ArrayList<ConsignmentItem>? = null
    /**
     * Makes the material and amount hints red in edit mode. It is read only in bind, so rows
     * already shown change only when they are rebound.
     */
    var highlightErrors = false
    /**
     * Called after deleteResource has removed a row and returned its amount to the matching entry.
     */
    var onResourceDeleted: ((CombinationResource) -> Unit)? = null
    private var cameraLauncher: ActivityResultLauncher<Uri>? = null
    private var videoLauncher: ActivityResultLauncher<Uri>? = null
    private var galleryLauncher: ActivityResultLauncher<String>? = null

    /**
     * Handed to the data binding in bind and in ParentResourceObserver. updateAmount takes its own
     * coefficient instead.
     */
    var amountCoefficient: Double = 1.0

    /**
     * One-shot request for focus. onItemSelected stores the row's index here, and the next bind of
     * that position resets it to -1 and focuses the amount field. For example, choosing a material
     * in row 2 sets it to 2, and the rebind of row 2 then consumes it.
     */
    var focusedItemIndex = -1

    /**
     * Launchers are registered only when mode is not 1, because that mode hides the row menu that
     * starts them. Camera and video share CameraLauncherResult because both contracts return a
     * Boolean.
     */
    init {
        if (mode != 1) {
            cameraLauncher = AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "resource_camera$selfIndex",
                ActivityResultContracts.TakePicture(),
                CameraLauncherResult()
            )
            videoLauncher = AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "resource_video$selfIndex",
                PhotoPicker.TakeVideoContract(),
                CameraLauncherResult()
            )
            galleryLauncher = AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "resource_gallery$selfIndex",
                ActivityResultContracts.GetContent(),
                GalleryLauncherResult()
            )
        }
    }

    /**
     * isConsumption and writeoffListMode are fixed for the adapter, so they are set once per
     * inflated row. The lifecycle owner found in the parent's tree is what bind later uses to
     * observe LiveData; if none is found, no observers are attached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CombinationResourceViewHolder {
        val binding = CombinationResourceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.setLifecycleOwner(parent.findViewTreeLifecycleOwner())
        binding.setIsConsumption(isConsumption)
        binding.setWriteoffListMode(writeoffListMode)

        binding.ivCombinationResourceImage1.setClipToOutline(true)
        binding.ivCombinationResourceImage2.setClipToOutline(true)
        binding.ivCombinationResourceImage3.setClipToOutline(true)
        binding.ivCombinationResourceImage4.setClipToOutline(true)

        // Opens the gallery on the row's images, starting from the first one. Rows without images
        // ignore the click.
        binding.flowCombinationResourceImages.setOnClickListener {
            binding.resource?.let { resource ->
                if (resource.images.isNotEmpty()) {
                    val galleryFragment = GalleryFragment().apply {
                        setImages(resource.images)
                        setCurrentItem(resource.images[0])
                    }

                    AgrohistoryApp.mainActivity?.setCurrentFragment(galleryFragment, true, null)
                }
            }
        }

        // Dialog mode with a "not found" view shown when the search matches nothing.
        binding.spnCombinationResourceMaterial.setDialogMode(true)
        binding.spnCombinationResourceMaterial.setEmptyView(
            View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null)
        )

        if (commonClickListener != null)
            binding.root.setOnClickListener(commonClickListener)

        return CombinationResourceViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: CombinationResourceViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The deleted row's amount goes back to its entry, with -1 (nothing entered) counted as 0. For
     * example, a row holding 2.5 of an entry with 7.5 left raises that entry to 10. Callers pass
     * the row's position from data.indexOf before the removal.
     */
    fun deleteResource(combinationResource: CombinationResource, position: Int) {
        data.remove(combinationResource)
        val amountBefore = if (combinationResource.amount == -1.0) 0.0 else combinationResource.amount
        val availableResource = findAvailableResource(combinationResource)
        availableResource?.addAmount(amountBefore)
        notifyItemRemoved(position)
        onResourceDeleted?.invoke(combinationResource)
    }

    /**
     * Matches on both resourceId and consignmentId and takes the first hit. A row picked from a
     * reference list has a null consignmentId, so it finds no entry, and neither does any row
     * while availableResources is null.
     */
    fun findAvailableResource(combinationResource: CombinationResource) : ConsignmentItem? {
        return if (availableResources != null)
            availableResources?.firstOrNull { it.resourceId == combinationResource.resourceId && it.consignmentId == combinationResource.consignmentId }
        else
            null
    }

    /**
     * The hint colours are captured at creation so bind can restore them after error highlighting.
     * parentObserver and observedResource record this holder's single subscription, so a rebind
     * can detach it from the resource shown before.
     */
    class CombinationResourceViewHolder(
        internal val binding: CombinationResourceBinding,
        internal val parentAdapter: CombinationResourceAdapter
    ) : RecyclerView.ViewHolder(binding.root) {

        private val defaultMaterialHintColors = binding.tvCombinationResourceMaterial.hintTextColors
        private val defaultAmountHintColors = binding.etvCombinationResourceAmount.hintTextColors
        private var parentObserver: ParentResourceObserver? = null
        private var observedResource: CombinationResource? = null

        /**
         * LiveData delivers its current value as soon as observe is called. The first call is
         * skipped because bind has already drawn that value. Later changes rebind the row and,
         * outside consumption mode, redraw its images.
         */
        private inner class ParentResourceObserver : Observer<CombinationResource>, Serializable {

            var isFirstTime = true

            override fun onChanged(value: CombinationResource) {
                if (isFirstTime) {
                    isFirstTime = false
                    return
                }

                binding.setResource(value)
                binding.setAmountCoefficient(parentAdapter.amountCoefficient)
                binding.executePendingBindings()

                if (!parentAdapter.isConsumption) {
                    PhotoPicker.displayImages(
                        value,
                        binding.flowCombinationResourceImages,
                        binding.ivCombinationResourceImage1,
                        binding.ivCombinationResourceImage2,
                        binding.ivCombinationResourceImage3,
                        binding.ivCombinationResourceImage4
                    )
                }
            }
        }

        /**
         * Writes amount times coefficient, formatted with "%.2f" through toStrNoTrailingZeroes. A
         * missing amount (-1) clears the field. For example, an amount of 1.5 with coefficient 2.0
         * writes the text for 3.0.
         */
        fun updateAmount(coefficient: Double) {
            val amount = binding.resource?.amount ?: -1.0
            binding.etvCombinationResourceAmount.setText(if (amount == -1.0) "" else (amount * coefficient).toStrNoTrailingZeroes("%.2f"))
        }

        /**
         * Returns the remaining amount of the row's matching entry, clamped at zero and rounded to
         * 3 places by U.round. For example, -0.4 left gives 0.0. Returns null when no entry
         * matches, and callers take null to mean "no limit".
         */
        internal fun calcLimit(combinationResource: CombinationResource, parentAdapter: CombinationResourceAdapter) : Double? {
            val amount = parentAdapter.findAvailableResource(combinationResource)?.getAmount()
            return if (amount != null) {
                // A negative remaining amount counts as nothing left
                val limit: Double = if (amount < 0.0)
                    0.0
                else
                    amount

                U.round(limit, 3)
            } else
                null
        }

        /**
         * The hint is replaced only while the field is empty, so typed text keeps the field's hint
         * blank. A limit installs InputFilterMax with that maximum. null removes every filter and
         * restores the generic quantity hint.
         */
        private fun setAmountHintAndLimit(limit: Double?) {
            if (limit != null) {
                if (binding.etvCombinationResourceAmount.text.isNullOrEmpty())
                    binding.etvCombinationResourceAmount.hint = AgrohistoryApp.getStringRes(R.string.amount_limit_hint, limit.toStrNoTrailingZeroes("%.2f"))

                binding.etvCombinationResourceAmount.filters = arrayOf(InputFilterMax(limit))
            } else {
                if (binding.etvCombinationResourceAmount.text.isNullOrEmpty())
                    binding.etvCombinationResourceAmount.setHint(R.string.quantity)

                binding.etvCombinationResourceAmount.filters = arrayOf()
            }
        }

        /**
         * Text watchers from earlier binds of this holder are cleared before
         * executePendingBindings writes the new resource's values into the field. This keeps an
         * old watcher from treating that text as input for the new resource.
         */
        fun bind(combinationResource: CombinationResource, adapterPosition: Int) {
            binding.resource = combinationResource
            binding.setMode(parentAdapter.mode)
            binding.setAmountCoefficient(parentAdapter.amountCoefficient)
            binding.etvCombinationResourceAmount.clearTextChangedListeners()
            binding.executePendingBindings()

            // The focus request is delayed 100 ms, presumably so the rebound row is laid out
            // before the field takes focus.
            if (parentAdapter.focusedItemIndex == adapterPosition) {
                parentAdapter.focusedItemIndex = -1
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.etvCombinationResourceAmount.requestFocus()
                }, 100)
            }

            // This match uses resourceId alone, ignoring the consignment. The type icon is shown
            // outside write-off list mode when there is no available list, or when a chosen
            // resource has no entry in it.
            val soprovodResource = parentAdapter.availableResources?.firstOrNull { it.resourceId == combinationResource.resourceId }
            binding.ivCombinationResourceType.visibility = if (!parentAdapter.writeoffListMode && (parentAdapter.availableResources == null || (combinationResource.resourceId.isNotEmpty() && soprovodResource == null))) View.VISIBLE else View.GONE

            // Choosing a type clears resourceId, so the rebind triggered here fills the spinner
            // from the new type's reference list.
            binding.ivCombinationResourceType.setOnClickListener {
                AgrohistoryApp.mainActivity?.hideSoftKeyboard()

                val popupMenu = PopupMenu(binding.root.context, binding.ivCombinationResourceType)
                popupMenu.menuInflater.inflate(R.menu.suboperation_add_fertilizer, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.add_fertilizer -> { combinationResource.resourceType = 0 }
                        R.id.add_soil_protection -> { combinationResource.resourceType = 1 }
                        R.id.add_seeds -> { combinationResource.resourceType = 2 }
                    }
                    combinationResource.resourceId = ""
                    combinationResource.notifyChanged()
                    parentAdapter.notifyItemChanged(parentAdapter.data.indexOf(combinationResource))
                    true
                }
                popupMenu.show()
            }

            // The listener is removed while the adapter and selection are replaced, and set again
            // afterwards. This keeps those programmatic changes from being handled as a user
            // choice.
            binding.spnCombinationResourceMaterial.setOnItemSelectedListener(null)
            if (parentAdapter.availableResources != null) {
                val adapter = AvailableResourceSpinnerAdapter.createInstance(parentAdapter.availableResources!!)
                binding.spnCombinationResourceMaterial.setAdapter(adapter)
            } else {
                val itemCollection: Collection<ResourceItem>
                // Type codes: 0 is fertilizers and 1 is soil protections, both loaded for the
                // current client. 2 is cached seed names with nulls dropped. Any other type,
                // including -1 for none chosen, gives an empty list.
                when (combinationResource.resourceType) {
                    0 -> {
                        itemCollection = AppDb.getInstance().DAO().loadFertilizers(AgrohistoryApp.currentUser.clientId)
                    }
                    1 -> {
                        itemCollection = AppDb.getInstance().DAO().loadSoilProtections(AgrohistoryApp.currentUser.clientId)
                    }
                    2 -> {
                        itemCollection = AgrohistoryApp.objectsCache.seedsFullNames.values.filterNotNull()
                    }
                    else -> {
                        itemCollection = arrayListOf()
                    }
                }

                val adapter = ResourceSpinnerAdapter.createInstance(itemCollection)
                binding.spnCombinationResourceMaterial.setAdapter(adapter)
            }
            binding.spnCombinationResourceMaterial.setSelectedItem(-1)
            // Clearing the text runs this row's watcher while the old IDs are still set, so the
            // old amount goes back to the old entry. The limit observer is detached before the IDs
            // change for the same reason: findAvailableResource looks up by the current IDs.
            binding.spnCombinationResourceMaterial.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View?, positionSpinner: Int, id: Long) {
                    binding.etvCombinationResourceAmount.setText("")
                    val item = binding.spnCombinationResourceMaterial.adapter.getItem(positionSpinner)
                    combinationResource.limitObserver?.let { observer -> parentAdapter.findAvailableResource(combinationResource)?.amountLive?.removeObserver(observer) }

                    // A pick from the available list copies the type, IDs and consignment of that
                    // entry.
                    if (item is AvailableResourceSpinnerAdapter.AvailableResourceSpinnerItem) {
                        combinationResource.resourceType = item.data.type
                        combinationResource.resourceId = item.data.resourceId ?: ""
                        combinationResource.consignmentId = item.data.consignmentId
                        combinationResource.consignment = item.data.consignment
                    }

                    // A pick from a reference list sets the type from the item's class and clears
                    // the consignment. After that, calcLimit finds no entry and returns null.
                    if (item is ResourceSpinnerAdapter.ResourceSpinnerItem) {
                        when (item.data) {
                            is SeedFullName -> {
                                combinationResource.resourceType = 2
                            }
                            is Fertilizer -> {
                                combinationResource.resourceType = 0
                            }
                            is SoilProtection -> {
                                combinationResource.resourceType = 1
                            }
                        }

                        combinationResource.resourceId = item.data.resourceId ?: ""
                        combinationResource.consignmentId = null
                        combinationResource.consignment = null
                    }

                    // focusedItemIndex and notifyItemChanged together make the rebind focus the
                    // amount field. The keyboard is hidden 100 ms later.
                    combinationResource.limit = calcLimit(combinationResource, parentAdapter)

                    parentAdapter.focusedItemIndex = parentAdapter.data.indexOf(combinationResource)
                    combinationResource.notifyChanged()
                    parentAdapter.notifyItemChanged(parentAdapter.data.indexOf(combinationResource))

                    Handler(Looper.getMainLooper()).postDelayed({
                        AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                    }, 100)
                }

                override fun onNothingSelected() {

                }
            })

            // The material field is enabled only while editing, outside mode 1, and once a type is
            // chosen or an available list exists.
            binding.tvCombinationResourceMaterial.isEnabled = combinationResource.isEditing && parentAdapter.mode != 1 && (combinationResource.resourceType != -1 || parentAdapter.availableResources != null)

            if (combinationResource.isEditing && parentAdapter.mode != 1) {
                if (parentAdapter.highlightErrors)
                    binding.tvCombinationResourceMaterial.setHintTextColor(AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                else
                    binding.tvCombinationResourceMaterial.setHintTextColor(defaultMaterialHintColors)

                binding.tvCombinationResourceMaterial.setOnClickListener {
                    binding.spnCombinationResourceMaterial.requestFocus()
                    binding.spnCombinationResourceMaterial.revealEdit()
                }
                // Without an available list and with no type yet, the hint asks for a material
                // type first.
                binding.tvCombinationResourceMaterial.setHint(if (combinationResource.resourceType == -1 && parentAdapter.availableResources == null) R.string.choose_material_type else R.string.choose_material)

                if (parentAdapter.highlightErrors)
                    binding.etvCombinationResourceAmount.setHintTextColor(AgrohistoryApp.getColorRes(android.R.color.holo_red_light))
                else
                    binding.etvCombinationResourceAmount.setHintTextColor(defaultAmountHintColors)

                // The stored limit is applied first, and the hint is then blanked if the field
                // already holds text.
                setAmountHintAndLimit(combinationResource.limit)
                if (!binding.etvCombinationResourceAmount.text.isNullOrEmpty())
                    binding.etvCombinationResourceAmount.hint = ""

                binding.etvCombinationResourceAmount.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Only the difference between the old and new amounts is subtracted from the
                    // entry, and a missing or unparseable amount counts as 0. For example, going
                    // from 2 to 5 with 8 left in the entry subtracts 3, leaving 5. A negative
                    // difference returns stock.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val amountBefore = if (combinationResource.amount == -1.0) 0.0 else combinationResource.amount

                        combinationResource.amount = U.round(s.toString().toDoubleOrNull() ?: -1.0, 3)
                        val newAmount = if (combinationResource.amount == -1.0) 0.0 else combinationResource.amount
                        combinationResource.notifyChanged()

                        val availableResource = parentAdapter.findAvailableResource(combinationResource)
                        availableResource?.subtractAmount(newAmount - amountBefore)

                        combinationResource.limit = calcLimit(combinationResource, parentAdapter)
                        // The filter's maximum adds this row's own amount to the remaining stock,
                        // so the row can be re-entered up to what it would have if its amount were
                        // returned. In the example above, the maximum is 5 + 5 = 10.
                        combinationResource.limit?.let { setAmountHintAndLimit(it + if (combinationResource.amount != -1.0) combinationResource.amount else 0.0) }

                        // When the field is emptied and there is no limit, the generic hint and
                        // the unfiltered input come back.
                        if (!s.isNullOrEmpty())
                            binding.etvCombinationResourceAmount.hint = ""
                        else if (combinationResource.limit == null)
                            setAmountHintAndLimit(null)
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })

                // While the amount field has focus, limit updates from the entry are suppressed,
                // so the filter is not swapped mid-typing.
                binding.etvCombinationResourceAmount.setOnFocusChangeListener { _, hasFocus ->
                    combinationResource.isAmountChanging = hasFocus
                }

                // The previous observer is removed from the entry that matches the current IDs
                // before a new one is created. Otherwise repeated binds would stack observers on
                // the same LiveData.
                binding.lifecycleOwner?.let { lifecycleOwner ->
                    // Отписываем от старого LiveData
                    if (combinationResource.limitObserver != null)
                        parentAdapter.findAvailableResource(combinationResource)?.let { availableResource -> availableResource.amountLive?.removeObserver(combinationResource.limitObserver!!) }

                    // Skips the value delivered on subscribe. Later changes come from other rows
                    // or from deletions; they recompute the limit, but only for attached rows
                    // whose field is not focused. The focus check is repeated inside the posted
                    // block because focus may change before it runs.
                    combinationResource.limitObserver = object : Observer<Double> {
                        private var isFirstTime = true

                        override fun onChanged(limit: Double) {
                            if (isFirstTime) {
                                isFirstTime = false
                                return
                            }

                            if (binding.root.isAttachedToWindow) {
                                if (combinationResource.isAmountChanging)
                                    return

                                Handler(Looper.getMainLooper()).post {
                                    if (!combinationResource.isAmountChanging) {
                                        combinationResource.limit = calcLimit(combinationResource, parentAdapter)
                                        setAmountHintAndLimit(combinationResource.limit?.let { it + if (combinationResource.amount != -1.0) combinationResource.amount else 0.0 })
                                    }
                                }
                            }
                        }
                    }

                    parentAdapter.findAvailableResource(combinationResource)?.let { availableResource ->
                        availableResource.amountLive?.observe(
                            lifecycleOwner,
                            combinationResource.limitObserver!!
                        )
                    }
                }
            }

            // The menu offers camera photo, camera video, gallery photo (shown only when the
            // user's disablePhotoFromGallery equals false) and delete.
            binding.imgCombinationResourceEdit.visibility = View.GONE
            binding.imgCombinationResourceMenu.setOnClickListener {
                AgrohistoryApp.mainActivity?.hideSoftKeyboard()

                val popupMenu = PopupMenu(binding.root.context, binding.imgCombinationResourceMenu)
                popupMenu.menuInflater.inflate(R.menu.combination_resource_actions, popupMenu.menu)
                val galleryItem = popupMenu.menu.findItem(R.id.combinationResourceActionAddGalleryPhoto)
                galleryItem?.isVisible = AgrohistoryApp.currentUser.disablePhotoFromGallery == false

                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Photo type codes passed on to PhotoPicker: 1 is camera photo, 2 is
                        // camera video, 0 is gallery.
                        R.id.combinationResourceActionAddCameraPhoto -> { parentAdapter.addPhoto(combinationResource, 1) }
                        R.id.combinationResourceActionAddCameraVideo -> { parentAdapter.addPhoto(combinationResource, 2) }
                        R.id.combinationResourceActionAddGalleryPhoto -> { parentAdapter.addPhoto(combinationResource, 0) }
                        R.id.combinationResourceActionDelete -> { parentAdapter.deleteResource(combinationResource, parentAdapter.data.indexOf(combinationResource)) }
                    }
                    true
                }
                popupMenu.show()
            }
            binding.imgCombinationResourceMenu.visibility = if (parentAdapter.mode != 1) View.VISIBLE else View.GONE

            // In view mode the item follows changes of the resource itself
            if (parentAdapter.mode == 1) {
                // Holders are reused for other positions, so the observer on the resource shown
                // before is removed before the current resource is observed.
                binding.lifecycleOwner?.let { lifecycleOwner ->
                    parentObserver?.let { observedResource?.liveData?.removeObserver(it) }
                    parentObserver = ParentResourceObserver()
                    observedResource = combinationResource
                    combinationResource.liveData.observe(lifecycleOwner, parentObserver!!)
                }
            }

            // Images are drawn in a posted step after the bind. Here they are drawn when the row
            // is not consumption or is in write-off list mode, whereas ParentResourceObserver
            // checks only isConsumption.
            Handler(Looper.getMainLooper()).post {
                if (!parentAdapter.isConsumption || parentAdapter.writeoffListMode) {
                    PhotoPicker.displayImages(
                        combinationResource,
                        binding.flowCombinationResourceImages,
                        binding.ivCombinationResourceImage1,
                        binding.ivCombinationResourceImage2,
                        binding.ivCombinationResourceImage3,
                        binding.ivCombinationResourceImage4
                    )
                }
            }
        }
    }

    /**
     * The row is identified by its index in data. The callbacks below read PhotoPicker.itemIndex
     * to find the row and do nothing when it is -1.
     */
    private fun addPhoto(combinationResource: CombinationResource, type: Int) {
        PhotoPicker.addPhoto(
            data.indexOf(combinationResource),
            type,
            cameraLauncher,
            videoLauncher,
            galleryLauncher
        )
    }

    /**
     * On success, the file at PhotoPicker.tmpMediaFile is wrapped in an ImageInfo and appended to
     * the row's images. The row is then redrawn and the resource notified. A false result calls
     * PhotoPicker.cleanup instead.
     */
    inner class CameraLauncherResult : ActivityResultCallback<Boolean> {

        override fun onActivityResult(result: Boolean) {
            if (result) {
                ImageInfo(
                    FileInfo(
                        generateNewGUID(),
                        "00000000-0000-0000-0000-000000000000",
                        PhotoPicker.tmpMediaFile?.absolutePath ?: "",
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ),
                    3,
                    File(PhotoPicker.tmpMediaFile?.absolutePath ?: "")
                ).apply {
                    if (PhotoPicker.itemIndex != -1) {
                        data[PhotoPicker.itemIndex].images.add(this)
                        notifyItemChanged(PhotoPicker.itemIndex)
                        data[PhotoPicker.itemIndex].notifyChanged()

                        Log.i(TAG, "Resource photo/video added. Count: ${data[PhotoPicker.itemIndex].images.size}")
                    }
                }
            } else {
                PhotoPicker.cleanup()
            }
        }
    }

    /**
     * A null Uri means nothing was picked and is ignored. Otherwise the Uri is stored both as the
     * FileInfo path string and as the ImageInfo source, then appended to the row in the same way
     * as a camera result.
     */
    inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {

        override fun onActivityResult(result: Uri?) {
            if (result != null) {
                ImageInfo(
                    FileInfo(
                        generateNewGUID(),
                        "00000000-0000-0000-0000-000000000000",
                        result.toString(),
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ),
                    0,
                    result
                ).apply {
                    if (PhotoPicker.itemIndex != -1) {
                        data[PhotoPicker.itemIndex].images.add(this)
                        notifyItemChanged(PhotoPicker.itemIndex)
                        data[PhotoPicker.itemIndex].notifyChanged()

                        Log.i(TAG, "Image uri added. Count: ${data[PhotoPicker.itemIndex].images.size}")
                    }
                }
            }
        }
    }
}
