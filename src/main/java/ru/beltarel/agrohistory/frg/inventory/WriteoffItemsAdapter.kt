/*
 * Backs a two-group expandable list for editing a write-off: group 0 holds combinations with their
 * materials and group 1 holds one consumption per combination, each with an amount and attached
 * photos or videos. Row views bind a Combination or Consumption through data binding, and each row
 * hosts a CombinationResourceAdapter for its materials. The adapter keeps a local copy of the
 * available stock and recomputes per-material limits whenever the limits or the combinations
 * change. Deleted items are moved to separate lists rather than dropped, and saving is delegated
 * to WriteoffSaveTask. Photo capture goes through PhotoPicker, and its shared itemIndex tells the
 * launcher callbacks which consumption receives the new file.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import java.io.File
import java.sql.Timestamp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.EditTextView
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.databinding.CombinationBinding
import ru.beltarel.agrohistory.databinding.ConsumptionBinding
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.obj.Combination
import ru.beltarel.agrohistory.obj.CombinationResource
import ru.beltarel.agrohistory.obj.ConsignmentItem
import ru.beltarel.agrohistory.obj.Consumption
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes

/**
 * Instances are created only through load(), which starts with empty combination and consumption
 * lists; those same list objects are later cleared and refilled in place.
 */
class WriteoffItemsAdapter private constructor(
    var parentListView: ExpandableListView,
    val combinations: ArrayList<Combination>,
    val consumptions: ArrayList<Consumption>,
) : BaseExpandableListAdapter() {

    var writeoffId = "00000000-0000-0000-0000-000000000000"
    /**
     * When true, group 1 is dropped (getGroupCount returns 1) and group 0 shows a single
     * combination with a hidden header, so materials appear as a plain list.
     */
    var noCombination: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Setting this to true redraws rows with red hints and expands every visible group, then
     * recalculates the list height so that no row with a missing value stays collapsed.
     */
    var highlightErrors: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
            if (value) {
                parentListView.expandGroup(0)
                if (!noCombination) parentListView.expandGroup(1)
                U.setListViewHeight(parentListView, -1)
            }
        }

    /**
     * Working copy of availableResources; resourceLimitsUpdated subtracts assigned amounts from it
     * and deleteCombination adds them back, so the caller's list is never reduced.
     */
    private var locallyAvailableResources: ArrayList<ConsignmentItem>? = null
    /**
     * Mode 1 is treated as read-only throughout: menus and the add button are hidden, amount
     * fields are disabled, and loaded items get isEditing false.
     */
    var mode: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Every assignment, including null, rebuilds the local limits and re-checks each material's
     * amount against them.
     */
    var availableResources: ArrayList<ConsignmentItem>? = null
        set(value) {
            field = value
            resourceLimitsUpdated()
        }

    /**
     * Items removed by the user are collected here, and in deletedConsumptions, instead of being
     * discarded.
     */
    var deletedCombinations = arrayListOf<Combination>()
    var deletedConsumptions = arrayListOf<Consumption>()

    /**
     * The list view's context is used for inflation; getGroupView also casts it to Activity to
     * reach its layoutInflater.
     */
    private val context = parentListView.context

    /**
     * Launchers are registered on the main activity's registry under fixed keys; each is null when
     * no main activity is available, and PhotoPicker receives them as they are.
     */
    private val cameraLauncher: ActivityResultLauncher<Uri>?
    private val videoLauncher: ActivityResultLauncher<Uri>?
    private val galleryLauncher: ActivityResultLauncher<String>?

    init {
        // mode 1 is view-only: no media can be added there
        cameraLauncher =
            if (mode != 1) AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "consumption_camera", ActivityResultContracts.TakePicture(), CameraLauncherResult()
            ) else null
        videoLauncher =
            if (mode != 1) AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "consumption_video", PhotoPicker.TakeVideoContract(), CameraLauncherResult()
            ) else null
        galleryLauncher =
            if (mode != 1) AgrohistoryApp.mainActivity?.activityResultRegistry?.register(
                "consumption_gallery",
                ActivityResultContracts.GetContent(),
                GalleryLauncherResult()
            ) else null
    }

    /**
     * Replaces the contents of the shared list in date order and sets each combination's editing
     * flag from the current mode. Limits are recomputed before the redraw because the new
     * combinations may claim different stock.
     */
    fun setCombinations(newCombinations: Array<Combination>) {
        combinations.clear()
        combinations.addAll(newCombinations.sortedBy { it.date })
        combinations.forEach { it.isEditing = mode != 1 }
        resourceLimitsUpdated()
        notifyDataSetChanged()
    }

    /**
     * Only moves the items into deletedCombinations; no redraw is requested here.
     */
    fun deleteAllCombinations() {
        deletedCombinations.addAll(combinations)
        combinations.clear()
    }

    /**
     * Same as setCombinations but without recomputing limits, since consumptions carry no stock of
     * their own.
     */
    fun setConsumptions(newConsumptions: Array<Consumption>) {
        consumptions.clear()
        consumptions.addAll(newConsumptions.sortedBy { it.date })
        consumptions.forEach { it.isEditing = mode != 1 }
        notifyDataSetChanged()
    }

    fun deleteAllConsumptions() {
        deletedConsumptions.addAll(consumptions)
        consumptions.clear()
    }

    /**
     * Saves the writeoff of the fragment's form with this adapter's items; returns the error text
     * or null on success.
     */
    internal fun saveWriteoff(fragment: WriteoffAddFragment, type: Int, operationType: Int?, note: String?): String? {
        // A mutable holder is passed in so the task can write an error message into it; the value
        // is read back once the invoked task has returned.
        val errorText = Ref.ObjectRef<String>()
        WriteoffSaveTask(fragment, type, operationType, note, this, errorText)()
        return errorText.element
    }

    /**
     * Rebuilds the local limits and spreads them across the materials of every combination. Worked
     * example: stock of 10 for a resource and consignment, with materials of 4 and 3.5, gives a
     * total of 7.5 and a remainder of 2.5, so both materials get limit 2.5 and the local stock
     * becomes 2.5. If the materials were 6 and 5 instead, the remainder would be -1, so both
     * amounts are reset to -1.0, both limits to 0, and the stock to 0.
     */
    private fun resourceLimitsUpdated() {
        // Reuses the existing local list when there is one, so any adapter already holding that
        // list reference sees the refreshed values. Each entry is a copy, so later subtractions
        // never reach the caller's data.
        locallyAvailableResources.let { limits ->
            if (availableResources == null) {
                locallyAvailableResources = null
            } else {
                if (limits == null) {
                    locallyAvailableResources = arrayListOf()
                } else {
                    limits.clear()
                }
                availableResources?.forEach { limit ->
                    locallyAvailableResources?.add(limit.copy())
                }
            }
        }
        // The return inside this inline lambda leaves resourceLimitsUpdated entirely, so with no
        // limits the method ends here without calling notifyDataSetChanged.
        locallyAvailableResources.also { limits ->
            if (limits == null) {
                return
            }

            // Materials from all combinations are pooled, because the same stock entry can be used
            // by several combinations.
            val resources = arrayListOf<CombinationResource>()
            combinations.forEach { combination ->
                resources.addAll(combination.resources ?: arrayOf())
            }

            // The grouping key is the resource id followed by the consignment id as text, and the
            // same concatenation is used to look up the matching limit.
            resources.groupBy { "${it.resourceId}${it.consignmentId}" }
                .forEach { (resourceConsignmentKey, groupedResources) ->
                    val limit =
                        limits.find { "${it.resourceId}${it.consignmentId}" == resourceConsignmentKey }
                    // A material whose resource and consignment pair has no stock entry loses its
                    // consignment id and is left out of the limit calculation.
                    if (limit == null) {
                        groupedResources.forEach { it.consignmentId = null }
                        return@forEach
                    }

                    var total = 0.0

                    // Only positive amounts count, so unset amounts of -1.0 do not inflate the
                    // remaining stock.
                    groupedResources.forEach { if (it.amount > 0) total += it.amount }
                    // Rounding to three decimals keeps floating-point remainders such as 2.4999999
                    // from producing false overdrafts or odd limits.
                    val limitTotal = U.round(limit.getAmount() - total, 3)
                    groupedResources.forEach {
                        // An overdraft resets every material in the group, not only the last one,
                        // because the code cannot tell which material caused it.
                        if (limitTotal < 0) {
                            it.amount = -1.0
                            it.limit = 0.0
                        } else {
                            it.limit = limitTotal
                        }
                    }
                    // Stored stock never goes below zero, even after an overdraft.
                    limit.setAmount(if (limitTotal < 0) 0.0 else limitTotal)
                }
        }
        notifyDataSetChanged()
    }

    /**
     * Matches on resource id and consignment id, both of which must be equal, and returns null
     * when there are no local limits or no matching entry.
     */
    private fun findAvailableResource(combinationResource: CombinationResource): ConsignmentItem? {
        return locallyAvailableResources?.find {
            it.resourceId == combinationResource.resourceId && it.consignmentId == combinationResource.consignmentId
        }
    }

    companion object {
        val TAG = WriteoffItemsAdapter::class.java.simpleName
        /**
         * The only way to build the adapter; the caller supplies the list view that the adapter
         * expands and resizes later.
         */
        fun load(parentListView: ExpandableListView): WriteoffItemsAdapter {
            return WriteoffItemsAdapter(parentListView, arrayListOf(), arrayListOf())
        }
    }

    /**
     * Appends an empty material in editing state to the combination, then redraws and resizes the
     * list so the new row is visible.
     */
    private fun addMaterial(combination: Combination) {
        // New materials start with -1 and -1.0, the values the rest of the code treats as not yet
        // set, and an empty name.
        val newMaterial = CombinationResource(
            U.generateNewGUID(), combination.id, -1, "", -1.0
        )
        newMaterial.isEditing = true

        // The resources array is replaced rather than changed in place; a null array becomes a
        // one-element array.
        combination.resources = combination.resources?.plus(newMaterial) ?: arrayOf(newMaterial)
        Log.i(
            TAG,
            "Resource added for combination '${combination.name}' (resources count: ${combination.resources?.size})"
        )

        // Only the combination changes here, so limits are not recomputed until some other path
        // calls resourceLimitsUpdated.
        notifyDataSetChanged()
        U.setListViewHeight(parentListView, -1)
    }

    /**
     * Passes the consumption's position in the list as the target item; indexOf gives -1 for an
     * unknown consumption, and the callbacks below skip -1.
     */
    private fun addPhoto(consumption: Consumption, type: Int) {
        PhotoPicker.addPhoto(
            consumptions.indexOf(consumption),
            type,
            cameraLauncher,
            videoLauncher,
            galleryLauncher
        )
    }

    /**
     * Handles the result of both the photo and the video launcher. On success, PhotoPicker's
     * temporary media file becomes a new image entry of the consumption at PhotoPicker.itemIndex;
     * on cancel or failure, PhotoPicker cleans up.
     */
    inner class CameraLauncherResult : ActivityResultCallback<Boolean> {
        override fun onActivityResult(result: Boolean) {
            if (result) {
                // A missing temporary file produces an entry with an empty path rather than an
                // error.
                val newImageInfo = ImageInfo(
                    FileInfo(
                        U.generateNewGUID(),
                        "00000000-0000-0000-0000-000000000000",
                        PhotoPicker.tmpMediaFile?.absolutePath ?: "",
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ), 3, File(PhotoPicker.tmpMediaFile?.absolutePath ?: "")
                )
                // The target consumption is looked up by index at callback time, so the list must
                // not have been reordered since the capture started.
                if (PhotoPicker.itemIndex != -1) {
                    consumptions[PhotoPicker.itemIndex].images.add(newImageInfo)
                    notifyDataSetChanged()
                    Log.i(
                        CombinationResourceAdapter.TAG,
                        "Resource photo/video added. Count: ${consumptions[PhotoPicker.itemIndex].images.size}"
                    )
                }
            } else {
                // A false result means no media was saved, so the temporary file state is
                // discarded.
                PhotoPicker.cleanup()
            }
        }
    }

    /**
     * A picked gallery item is stored by its content URI string; a null result, meaning nothing
     * was picked, changes nothing.
     */
    inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {
        override fun onActivityResult(result: Uri?) {
            if (result != null) {
                val newImageInfo = ImageInfo(
                    FileInfo(
                        U.generateNewGUID(),
                        "00000000-0000-0000-0000-000000000000",
                        result.toString(),
                        null,
                        4,
                        null,
                        -1L,
                        null
                    ), 0, result
                )
                // Same index rule as the camera callback: the entry is added only when a target
                // consumption was set.
                if (PhotoPicker.itemIndex != -1) {
                    consumptions[PhotoPicker.itemIndex].images.add(newImageInfo)
                    notifyDataSetChanged()
                    Log.i(
                        CombinationResourceAdapter.TAG,
                        "Image uri added. Count: ${consumptions[PhotoPicker.itemIndex].images.size}"
                    )
                }
            }
        }
    }

    /**
     * Maps group 0 to the combinations and group 1 to the consumptions; any other index gives an
     * empty list, so its child count is zero.
     */
    private fun listFromGroup(groupPosition: Int): ArrayList<out Any> {
        return when (groupPosition) {
            0 -> combinations
            1 -> consumptions
            else -> arrayListOf()
        }
    }

    /**
     * Throws for a child position outside the group's list, as ArrayList indexing does.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return listFromGroup(groupPosition)[childPosition]
    }

    /**
     * Ids are positions only, which matches hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Builds a row for a combination in group 0 or a consumption in group 1, reusing a recycled
     * view when its tag holds a binding of the right type and inflating a new one otherwise. Any
     * other group gets an empty View.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        when (groupPosition) {
            0 -> {
                // The safe cast fails for a recycled view from the other group, so that view is
                // not reused and a fresh layout is inflated.
                var binding =
                    convertView?.tag as? CombinationBinding
                val view: View
                if (binding == null) {
                    binding = DataBindingUtil.inflate(
                        LayoutInflater.from(context), R.layout.combination, parent, false
                    )
                    view = binding.root
                } else {
                    view = binding.root
                }

                val combination = getChild(groupPosition, childPosition) as Combination
                binding.combination = combination

                // Listeners are set up after the combination is bound and before pending bindings
                // run, so the watchers are already attached when the bound text lands in the
                // fields.
                setupCombinationViewsBehaviour(binding, combination, childPosition)

                binding.executePendingBindings()
                // Storing the binding in the tag is what allows this row to be reused on the next
                // call.
                view.tag = binding
                return view
            }

            1 -> {
                var binding =
                    convertView?.tag as? ConsumptionBinding

                val view: View

                if (binding == null) {
                    binding = DataBindingUtil.inflate(
                        LayoutInflater.from(context), R.layout.consumption, parent, false
                    )
                    view = binding.root
                } else {
                    view = binding.root
                }

                // The lifecycle owner is set before setup, because setupConsumptionViewsBehaviour
                // reads it to observe the combination's amount.
                binding.lifecycleOwner = parentListView.findViewTreeLifecycleOwner()

                val consumption = getChild(groupPosition, childPosition) as Consumption
                binding.consumption = consumption

                setupConsumptionViewsBehaviour(binding, consumption, childPosition)

                binding.executePendingBindings()
                view.tag = binding

                // Image display is posted as a later message on the main thread rather than run
                // during this call, so the thumbnails are filled after the row has been returned
                // and bound.
                Handler(Looper.getMainLooper()).post {
                    PhotoPicker.displayImages(
                        consumption,
                        binding.flowConsumptionImages,
                        binding.ivConsumptionImage1,
                        binding.ivConsumptionImage2,
                        binding.ivConsumptionImage3,
                        binding.ivConsumptionImage4
                    )
                }
                return view
            }

            else -> return View(context)
        }
    }

    /**
     * Applies the combination row's visibility, hint colours, text watchers, action menu and
     * nested material list. It runs on every bind, so each listener is replaced each time.
     */
    private fun setupCombinationViewsBehaviour(
        binding: CombinationBinding,
        combination: Combination,
        childPosition: Int,
    ) {
        // With noCombination set, a combination without materials hides its whole row; otherwise
        // the row always shows.
        binding.root.visibility = if (noCombination) {
            if (combination.resources.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else View.VISIBLE
        binding.combinationHeaderLayout.visibility = if (noCombination) View.GONE else View.VISIBLE
        binding.viewCombinationHeaderSeparator.visibility =
            if (noCombination) View.GONE else View.VISIBLE
        binding.imgCombinationEdit.visibility = View.GONE

        // Only the hint colour turns red, so the highlight shows only while the field is empty.
        if (highlightErrors) binding.etvCombinationName.setHintTextColor(
            AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        )
        // Old watchers are removed first; otherwise a recycled row would keep writing into the
        // combination it showed before.
        binding.etvCombinationName.clearTextChangedListeners()
        binding.etvCombinationName.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The hint is cleared while a name is present and shown again when the text
                    // becomes empty.
                    combination.updateName(s.toString())
                    if (combination.name.isNotEmpty()) {
                        binding.etvCombinationName.hint = ""
                    } else {
                        binding.etvCombinationName.setHint(R.string.combination_name)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        if (highlightErrors) binding.etvCombinationAmount.setHintTextColor(
            AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        )
        binding.etvCombinationAmount.clearTextChangedListeners()
        binding.etvCombinationAmount.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A comma is accepted as the decimal separator, so "2,5" becomes 2.5; empty or
                    // unparsable text stores -1.0, and the quantity hint comes back.
                    combination.updateAmount(s.toString().replace(',', '.').toDoubleOrNull() ?: -1.0)
                    if (combination.amount == -1.0) {
                        binding.etvCombinationAmount.setHint(R.string.quantity)
                    } else {
                        binding.etvCombinationAmount.hint = ""
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        // The menu adds a material or deletes the whole combination, and it is hidden in mode 1.
        binding.imgCombinationMenu.setOnClickListener {
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            val popup = PopupMenu(context, binding.imgCombinationMenu)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.combination_actions, popup.menu)

            popup.setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {
                    R.id.combinationActionAddMaterial -> addMaterial(combination)
                    R.id.combinationActionDeleteCombination -> deleteCombination(combination)
                }

                true
            }
            popup.show()
        }
        binding.imgCombinationMenu.visibility =
            if (mode == 1) View.GONE else View.VISIBLE

        // The nested adapter gets a copy of the materials array, so deleting a material must also
        // be written back to combination.resources, as onResourceDeleted does.
        binding.rvCombinationResources.apply {
            adapter = CombinationResourceAdapter(
                arrayListOf(*(combination.resources ?: arrayOf())),
                mode,
                childPosition,
                false,
                false,
                null
            ).apply {
                highlightErrors = this@WriteoffItemsAdapter.highlightErrors
                availableResources = this@WriteoffItemsAdapter.locallyAvailableResources
                // A removed material is kept in the combination's deletedResources and filtered
                // out by id; the list height is then recalculated because the row shrinks.
                onResourceDeleted = { resource ->
                    Log.i(
                        TAG,
                        "Resource '${resource.itemName}' removed from combination '${combination.name}' (images count: ${resource.images.size})"
                    )

                    combination.deletedResources.add(resource)
                    combination.resources =
                        combination.resources?.filter { res -> res.id != resource.id }?.toTypedArray()
                    U.setListViewHeight(parentListView, -1)
                }
            }
        }
    }

    /**
     * Gives the consumption's share of the combination amount. For example, a consumption of 50
     * from a combination of 200 gives 0.25. An unset consumption (-1.0) or a combination amount of
     * 0 gives 0, and a missing combination divides by 1.0.
     */
    private fun calcAmountCoefficient(consumption: Consumption): Double {
        return if (consumption.amount == -1.0 || consumption.combination?.amount == 0.0) {
            0.0
        } else consumption.amount / (consumption.combination?.amount ?: 1.0)
    }

    /**
     * Shows the combination amount d as the value and upper limit of the consumption field, or
     * clears the field when d is null or -1.0. Because the text is set directly, any watcher
     * attached at that moment also receives the new value.
     */
    private fun updateAmountText(
        adapter: WriteoffItemsAdapter,
        consumption: Consumption,
        binding: ConsumptionBinding,
        view: EditTextView,
        d: Double?,
    ) {
        // Red hints are applied only when highlighting is on and the combination already has an
        // amount, because only then can the consumption be entered.
        if (adapter.highlightErrors && (consumption.combination?.amount ?: -1.0) != -1.0) binding.etvConsumptionAmount.setHintTextColor(
            AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        )


        // Without a combination amount, the field goes back to the quantity hint and empty text;
        // filters already on the view are left as they are.
        if (d == null || d == -1.0) {
            view.setHint(R.string.quantity)
            view.setText("")
        } else {
            // InputFilterMax keeps typed values at or below d, and the text is pre-filled with d
            // formatted to two decimals without trailing zeroes.
            view.hint = AgrohistoryApp.getStringRes(R.string.amount_limit_hint, d)
            view.filters = arrayOf(InputFilterMax(d))
            view.setText(d.toStrNoTrailingZeroes("%.2f"))
        }
    }

    /**
     * Sets up a consumption row: the amount field, which stays tied to the combination amount
     * through LiveData, the media menu, the read-only material list scaled by the consumption's
     * share, and the gallery opener.
     */
    private fun setupConsumptionViewsBehaviour(
        binding: ConsumptionBinding,
        consumption: Consumption,
        childPosition: Int,
    ) {
        // The amount can be typed only outside mode 1 and only once the combination has an amount.
        binding.etvConsumptionAmount.isEnabled =
            if (mode == 1) false else (consumption.combination?.amount ?: -1.0) != -1.0
        // Watchers are cleared before the text is pre-filled, so the two setText calls below do
        // not overwrite consumption.amount.
        binding.etvConsumptionAmount.clearTextChangedListeners()
        updateAmountText(this, consumption, binding, binding.etvConsumptionAmount, consumption.combination?.amount)
        // A saved consumption amount replaces the default text, which is the full combination
        // amount, whenever both values are set.
        if ((consumption.combination?.amount ?: -1.0) != -1.0 && consumption.amount != -1.0) {
            binding.etvConsumptionAmount.setText(consumption.amount.toStrNoTrailingZeroes("%.2f"))
        }
        // Each edit stores the parsed amount (-1.0 when empty), recomputes the coefficient, and
        // pushes it both to the nested adapter and to the view holders already on screen, so
        // visible material amounts update without rebinding.
        binding.etvConsumptionAmount.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Uses the same comma-to-dot parsing as the combination amount field.
                    consumption.amount = s.toString().replace(',', '.').toDoubleOrNull() ?: -1.0

                    val amountCoefficient = calcAmountCoefficient(consumption)
                    val crAdapter = binding.rvConsumptionResources.adapter as? CombinationResourceAdapter
                    crAdapter?.amountCoefficient = amountCoefficient

                    // Only holders that are currently laid out are found; positions without one
                    // get the new coefficient from the adapter when they are bound.
                    val rvItemCount = binding.rvConsumptionResources.adapter?.itemCount ?: 0
                    for (i in 0 until rvItemCount) {
                        val viewHolder = binding.rvConsumptionResources.findViewHolderForAdapterPosition(i) as? CombinationResourceAdapter.CombinationResourceViewHolder
                        viewHolder?.updateAmount(amountCoefficient)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )

        // The menu reuses the material actions, hides delete, and hides the gallery option when
        // the current user has gallery photos disabled.
        binding.imgConsumptionMenu.setOnClickListener {
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            val popup = PopupMenu(binding.root.context, binding.imgConsumptionMenu)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.combination_resource_actions, popup.menu)
            // The three media options map to PhotoPicker types 0 for gallery, 1 for camera photo
            // and 2 for camera video.
            popup.menu.findItem(R.id.combinationResourceActionDelete)?.isVisible = false
            popup.menu.findItem(R.id.combinationResourceActionAddGalleryPhoto)?.isVisible =
                !AgrohistoryApp.getCurrentUser().disablePhotoFromGallery

            popup.setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {
                    R.id.combinationResourceActionAddGalleryPhoto -> addPhoto(consumption, 0)
                    R.id.combinationResourceActionAddCameraPhoto -> addPhoto(consumption, 1)
                    R.id.combinationResourceActionAddCameraVideo -> addPhoto(consumption, 2)
                }

                true
            }
            popup.show()
        }
        binding.imgConsumptionMenu.visibility =
            if (mode == 1) View.GONE else View.VISIBLE

        // Observing works only when a lifecycle owner was found for the list view; without one,
        // later changes to the combination amount do not reach this row.
        val lifecycleOwner = binding.lifecycleOwner
        if (lifecycleOwner != null) {
            // Observers from earlier binds are removed first, so a recycled row never reacts to
            // more than one combination.
            consumption.combination?.amountLive?.removeObservers(lifecycleOwner)
            consumption.combination?.amountLive?.observe(lifecycleOwner, object : Observer<Double> {
                // LiveData sends the current value to a new observer right away; skipping that
                // first call keeps the saved consumption amount set above from being replaced.
                private var isFirstTime = true

                override fun onChanged(value: Double) {
                    if (isFirstTime) {
                        isFirstTime = false
                    } else {
                        binding.etvConsumptionAmount.isEnabled = value != -1.0
                        updateAmountText(this@WriteoffItemsAdapter, consumption, binding, binding.etvConsumptionAmount, value)
                    }
                }
            })
        }

        // The consumption's materials are shown in mode 1, that is read-only, and are scaled by
        // the same coefficient that the amount watcher updates.
        binding.rvConsumptionResources.apply {
            adapter = CombinationResourceAdapter(
                arrayListOf(*(consumption.combination?.resources ?: arrayOf())),
                1,
                childPosition,
                true,
                false, null
            ).apply {
                availableResources = this@WriteoffItemsAdapter.locallyAvailableResources
                amountCoefficient = calcAmountCoefficient(consumption)
            }
        }

        binding.ivConsumptionImage1.clipToOutline = true
        binding.ivConsumptionImage2.clipToOutline = true
        binding.ivConsumptionImage3.clipToOutline = true
        binding.ivConsumptionImage4.clipToOutline = true

        // Tapping the thumbnails opens a gallery of all the consumption's media, starting at the
        // first item; nothing happens when there are none.
        binding.flowConsumptionImages.setOnClickListener {
            if (consumption.images.isNotEmpty()) {
                val galleryFragment = GalleryFragment().apply {
                    setImages(consumption.images)
                    setCurrentItem(consumption.images[0])
                }
                AgrohistoryApp.mainActivity?.setCurrentFragment(
                    galleryFragment, true, null
                )
            }
        }
    }

    /**
     * Appends to the shared list and redraws; returns the same instance so the caller can chain
     * the matching consumption.
     */
    private fun addCombination(newCombination: Combination): Combination {
        combinations.add(newCombination)
        notifyDataSetChanged()
        return newCombination
    }

    private fun addConsumption(newConsumption: Consumption): Consumption {
        consumptions.add(newConsumption)
        notifyDataSetChanged()
        return newConsumption
    }

    /**
     * Child counts come straight from the group's list, so in noCombination mode group 0 still
     * counts every combination.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return listFromGroup(groupPosition).size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listFromGroup(groupPosition)
    }

    /**
     * Group 1, the consumptions, is hidden entirely in noCombination mode.
     */
    override fun getGroupCount(): Int {
        return if (noCombination) 1 else 2
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Builds a group header with an expand indicator, a caption holding the item count, and an add
     * button shown only on group 0 outside mode 1.
     */
    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?,
    ): View {
        val view =
            convertView ?: (context as Activity).layoutInflater.inflate(
                R.layout.expandable_edit_group_item, parent, false
            )

        val imgIndicator = view.findViewById<ImageView>(R.id.imgIndicator)
        // The tag records which arrow is set, so the image resource is replaced only when the
        // expanded state really changes.
        if (isExpanded && imgIndicator.tag != 1) {
            imgIndicator.setImageResource(R.drawable.ic_arrow_up)
            imgIndicator.tag = 1
        } else if (!isExpanded && imgIndicator.tag != 0) {
            imgIndicator.setImageResource(R.drawable.ic_arrow_down)
            imgIndicator.tag = 0
        }

        val groupCaption = view.findViewById<TextView>(R.id.groupCaption)
        val groupCaptionLayoutParams = groupCaption.layoutParams as ConstraintLayout.LayoutParams
        groupCaptionLayoutParams.marginStart = U.dp2px(16f).roundToInt()
        groupCaption.layoutParams = groupCaptionLayoutParams

        when (groupPosition) {
            // In noCombination mode, group 0 is labelled as consumption with the number of
            // materials of the first combination, because the materials are what the user sees
            // there.
            0 -> groupCaption.text = if (noCombination) {
                val materialCount = combinations.getOrNull(0)?.resources?.size ?: 0
                context.getString(R.string.consumption_multi, materialCount)
            } else context.getString(
                R.string.combination_multi, listFromGroup(groupPosition).size
            )

            1 -> groupCaption.text = context.getString(
                R.string.consumption_multi, listFromGroup(groupPosition).size
            )
        }

        val ivAddGroupItem = view.findViewById<ImageView>(R.id.ivAddGroupItem)
        // Only the combinations group can add items; consumptions are always created together with
        // a combination.
        ivAddGroupItem.visibility =
            if (mode == 1 || groupPosition != 0) View.GONE else View.VISIBLE

        // The listener is replaced on every header bind, so it always captures the current
        // groupPosition.
        ivAddGroupItem.setOnClickListener {
            when (groupPosition) {
                // Normally a new empty combination (amount -1.0, name empty) is added together
                // with a consumption linked to it, which keeps the two groups one-to-one.
                0 -> if (!noCombination) {
                    val newCombination = Combination(
                        U.generateNewGUID(),
                        writeoffId,
                        "",
                        0.0,
                        -1.0,
                        Timestamp(System.currentTimeMillis()),
                    ).apply { isEditing = true }
                    val addedCombination = addCombination(newCombination)
                    val newConsumption = Consumption(addedCombination).apply { isEditing = true }
                    addConsumption(newConsumption)
                } else {
                    // add material
                    var combination: Combination
                    // With no combination yet, one is created with amount 1.0 and editing off,
                    // together with its consumption; its header is hidden in this mode.
                    if (combinations.isEmpty()) {
                        combination = Combination(
                            U.generateNewGUID(),
                            writeoffId,
                            "___stub___",
                            0.0,
                            1.0,
                            Timestamp(System.currentTimeMillis()),
                        ).apply { isEditing = false }
                        combination = addCombination(combination)
                        val newConsumption =
                            Consumption(combination).apply { isEditing = false }
                        addConsumption(newConsumption)
                    } else {
                        // Later materials all go to the first combination, which is the one whose
                        // materials the caption counts.
                        combination = combinations[0]
                    }
                    // addMaterial redraws and resizes again, and the expand and resize below run
                    // once more after it.
                    addMaterial(combination = combination)
                }
            }
            // Expanding and resizing after adding keeps the new rows visible inside the list's
            // height.
            parentListView.expandGroup(0)
            if (!noCombination) parentListView.expandGroup(1)
            U.setListViewHeight(parentListView, -1)
        }

        return view
    }

    /**
     * False because ids are list positions that change when items are inserted or removed.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Moves the combination and its linked consumption to the deleted lists, then gives the
     * combination's material amounts back to the local stock. For example, a material of 3.5 on
     * stock holding 2.5 raises it to 6.0; an unset -1.0 amount returns nothing.
     */
    private fun deleteCombination(combination: Combination) {
        deletedCombinations.add(combination)
        combinations.remove(combination)
        Log.i(
            TAG,
            "Combination '${combination.name}' removed (combinations count: ${combinations.size})"
        )

        // remove the combination's consumption
        val consumptionToRemove = consumptions.find { it.combinationId == combination.id }

        // Only the first consumption with this combination id is removed.
        consumptionToRemove?.also {
            deletedConsumptions.add(it)
            consumptions.remove(it)
        }

        // return locally assigned resources
        combination.resources?.forEach { resource ->
            val availableResource = findAvailableResource(resource)
            // Materials with no matching local stock entry, or added while there were no limits,
            // return nothing.
            availableResource?.addAmount(if (resource.amount == -1.0) 0.0 else resource.amount)
        }

        // Redraw and resize run last, so the list shows both removals and the restored limits
        // together.
        notifyDataSetChanged()
        U.setListViewHeight(parentListView, -1)
    }
}
