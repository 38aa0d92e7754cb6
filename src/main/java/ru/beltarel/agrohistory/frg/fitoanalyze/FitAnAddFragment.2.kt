package ru.beltarel.agrohistory.frg.fitoanalyze

import android.net.Uri
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.ItemTouchHelper
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanTemplateSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.StateFilterSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.frg.CommentsFragment
import ru.beltarel.agrohistory.frg.gardening.GardeningCropSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningRowSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionSpinnerAdapter
import ru.beltarel.agrohistory.frg.gardening.GardeningVarietySpinnerAdapter
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.mapmode.MapModePickField
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.FitoanalyzeDiseaseItem
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.FitoanalyzeVerminItem
import ru.beltarel.agrohistory.obj.FitoanalyzeWeedItem
import ru.beltarel.agrohistory.obj.GardeningDamageItem
import ru.beltarel.agrohistory.obj.GardeningDiseaseItem
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor
import ru.beltarel.agrohistory.obj.GardeningVerminItem
import ru.beltarel.agrohistory.obj.GardeningWeedItem
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.util.ImageRecyclerViewAdapter
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.findFirstInArray
import ru.beltarel.agrohistory.util.makeResizable
import ru.beltarel.agrohistory.util.toDateTimeString
import ru.beltarel.agrohistory.util.toInvariantLocale

/**
 * Form for adding, viewing or editing a fitoanalyze or a control act. Mode 0 uses the "add" title,
 * mode 1 the record's own title, and other modes the "edit" title.
 */
class FitAnAddFragment : Fragment(), BackButtonListener {
    companion object {
        private val TAG: String = FitAnAddFragment::class.java.simpleName
    }

    /**
     * Must be assigned before updateUI runs.
     */
    private lateinit var ma: MainActivity

    private var menuItemDone: MenuItem? = null

    // templates offered for selection
    private var availableTemplates: List<FitanTemplate> = ArrayList()

    /**
     * Raised just before leaving through the template screen's cancel button.
     */
    private var allowGoingBack = false

    /**
     * Filled by the map's field-pick callback.
     */
    private var pickedField: DrawableShape? = null

    private var inventoryRequestManager: InventoryRequestManager? = null

    /**
     * Once true, the QR list is no longer reloaded from the record.
     */
    var qrEdited = false

    /**
     * Holds the value of parameter 3 as it stood when the parameter adapters were last built.
     */
    var savedStageParamValue: String? = null

    private fun updateUI() {

        // updateUI can be reached before the view exists or after it is gone; every binding access
        // below needs it.
        if (view == null)
            return

        // Modes other than 0 work on an existing record, so nothing is drawn until it is loaded.
        // Mode 0 may run without one.
        if (getVm().mode != 0 && getVm().fitan == null)
            return

        Log.i(TAG, "updateUI")

        // the template has to be chosen before the form is shown
        if (needToShowTemplateDialog()) {
            ma.setTitle(
                if (!getVm().controlActMode) R.string.title_add_fitan else R.string.title_add_control_act
            )

            getBinding().viewFitan.visibility = View.GONE
            getBinding().viewSelectTemplate.root.visibility = View.VISIBLE
            menuItemDone?.isVisible = false

            getBinding().viewSelectTemplate.edtControlActName.visibility = if (getVm().controlActMode) View.VISIBLE else View.GONE

            getBinding().viewSelectTemplate.tvTemplateSelectTitle.setText(
                if (getVm().controlActMode) R.string.select_control_act_name_and_template else R.string.select_template
            )

            initTemplatesList()

            getBinding().viewSelectTemplate.tvSelectTemplateCancel.setOnClickListener {
                // Set before onBackPressed is called, so the flag already holds when back handling
                // runs.
                allowGoingBack = true
                AgrohistoryApp.getMainActivity()?.onBackPressed()
            }

            getBinding().viewSelectTemplate.tvSelectTemplateOk.setOnClickListener {
                val selectedItem = getBinding().viewSelectTemplate.spnTemplateSelect.selectedItem
                        as FitanTemplateSpinnerAdapter.FitanTemplateSpinnerItem?

                getVm().controlActName = getBinding().viewSelectTemplate.edtControlActName.text.toString()

                getVm().template = selectedItem?.data

                // Control acts cannot go on without a template. A plain fitoanalyze accepts a null
                // template and is labelled "<no template>" below.
                if ((getVm().template == null) && getVm().controlActMode) {
                    Toast.makeText(ma, R.string.control_act_specify_template, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The choice is stored first, then updateUI runs again to build the form.
                getVm().templateSelected = true
                updateUI()
            }
            // Nothing below is set up while the template screen is showing.
            return
        }

        getBinding().viewFitan.visibility = View.VISIBLE
        getBinding().viewSelectTemplate.root.visibility = View.GONE
        menuItemDone?.isVisible = true

        // The tab is picked 100 ms later, after setTabsVisibility near the end of this method has
        // run. If the remembered tab is hidden or missing, tab 0 is chosen instead, e.g. a saved
        // index 3 on a hidden tab falls back to the first one.
        getBinding().data.fitanTabs.postDelayed({
            // A tab that doesn't exist or has no view is treated as hidden.
            if ((getBinding().data.fitanTabs.getTabAt(getVm().selectedTab)?.view?.visibility ?: View.GONE) == View.VISIBLE)
                getBinding().data.fitanTabs.getTabAt(getVm().selectedTab)?.select()
            else
                getBinding().data.fitanTabs.getTabAt(0)?.select()
        }, 100L)

        getBinding().data.infoPage.qrList.adapter = get_qrAdapter()

        // fill the QR list from the record unless the user has already edited it
        if ((getVm().mode == 1 || get_qrAdapter().itemCount == 0) &&
            !qrEdited)
        {
            (getVm().fitan)?.let {
                val qrList = when (it) {
                    is ControlAct -> it.qrList
                    is Fitoanalyze -> it.qrList
                    else -> null
                }
                if (qrList != null) {

                    // Only mode 1 hides an empty QR list. In the other modes it stays visible so
                    // codes can still be added.
                    val visible = !(getVm().mode == 1 && qrList.isEmpty())

                    getBinding().data.infoPage.qrContainer.visibility = if (visible) View.VISIBLE else View.GONE
                    getBinding().data.infoPage.dividerQrList.visibility = if (visible) View.VISIBLE else View.GONE

                    // The list is displayed in reverse of the record's stored order.
                    get_qrAdapter().submitList(qrList.reversed())
                }
            }

        }

        // Stays null for control acts and when adding. It decides below whether the field is shown
        // as a cropfield or a section.
        val mapObject: DrawableShape?
        if (getVm().mode == 1) {
            if (!getVm().controlActMode) {
                mapObject = getVm().fitan?.getFieldObj()
                if (mapObject != null) {
                    if (AgrohistoryApp.isGardening())
                        ma.title =
                            AgrohistoryApp.getStringRes(
                                R.string.gardening_fitan_on_field, mapObject.getTitle()
                            )
                    else ma.title =
                            AgrohistoryApp.getStringRes(
                                R.string.fitan_on_field, mapObject.getTitle()
                            )
                }

            } else {
                mapObject = null
                ma.title = AgrohistoryApp.getStringRes(R.string.title_control_act)
            }

        } else if (getVm().mode == 0) {
            ma.setTitle(
                if (!getVm().controlActMode) R.string.title_add_fitan else R.string.title_add_control_act
            )

            mapObject = null
        } else {

            if (!getVm().controlActMode) {
                ma.setTitle(R.string.title_edit_fitan)
                mapObject = getVm().fitan?.getFieldObj()
            } else {
                mapObject = null
                ma.setTitle(R.string.title_edit_control_act)
            }

        }

        if (AgrohistoryApp.isGardening()) {
            getBinding().data.infoPage.panRow.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerRow.visibility = View.VISIBLE

            if (getVm().mode == 0) {
                getBinding().data.infoPage.txtRow.visibility = View.GONE
                getBinding().data.infoPage.spinRow.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRow.setDialogMode(true)
                // Picking a row rebuilds the culture and variety lists and refills the tree count.
                // When the row's prevalent variety's crop isn't in the crop list, indexOf gives -1
                // and nothing is preselected.
                getBinding().data.infoPage.spinRow.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {
                            val item =
                                getBinding().data.infoPage.spinRow.selectedItem
                                        as GardeningRowSpinnerAdapter.GardeningRowSpinnerItem?

                            getVm().rowId = item?.guid ?: ""
                            val variety = item?.data?.findPrevalentVariety()
                            val crops = item?.data?.getCrops()
                            val culturesAdapter =
                                GardeningCropSpinnerAdapter.createInstance(
                                    crops ?: listOf(),
                                    AgrohistoryApp.getStringRes(R.string.culture)
                                )
                            getBinding().data.infoPage.spinCulture.adapter = culturesAdapter
                            if (crops != null && variety != null)
                                getBinding().data.infoPage.spinCulture.setSelectedItem(
                                    crops.indexOf(variety.crop)
                                )
                            else getBinding().data.infoPage.spinCulture.setSelectedItem(-1)

                            val varietiesList = item?.data?.getVarieties()
                            val varietiesAdapter =
                                GardeningVarietySpinnerAdapter.createInstance(varietiesList ?: ArrayList())
                            getBinding().data.infoPage.spinVariety.adapter = varietiesAdapter
                            if (varietiesList != null)
                                getBinding().data.infoPage.spinVariety.setSelectedItem(
                                    varietiesList.indexOf(
                                        variety
                                    )
                                )
                            else getBinding().data.infoPage.spinVariety.setSelectedItem(-1)

                            val treesCount = item?.data?.getTrees()?.size ?: 0
                            // The count is overwritten only when a row is chosen or the field
                            // already holds text. Clearing the row on an empty field therefore
                            // leaves it empty instead of showing "0".
                            if (item != null || getBinding().data.infoPage.edtTreesCount.text.toString().isNotEmpty())
                                getBinding().data.infoPage.edtTreesCount.setText(treesCount.toString())
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtRow.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRow.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtRow.text =
                        AgrohistoryApp.getObjectsCache().getGardeningRow((getVm().fitan as GardeningFitan).rowId)?.number
                        ?: ""

            }

            getBinding().data.infoPage.panCulture.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerCulture.visibility = View.VISIBLE

            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtCulture.visibility = View.GONE
                getBinding().data.infoPage.spinCulture.visibility = View.VISIBLE
                getBinding().data.infoPage.spinCulture.setDialogMode(true)
                getBinding().data.infoPage.spinCulture.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {

                            val item =
                                getBinding().data.infoPage.spinCulture.selectedItem
                                        as GardeningCropSpinnerAdapter.GardeningCropSpinnerItem?

                            getVm().cultureId = item?.guid ?: ""

                            // Varieties come from the row stored in rowId, not from the chosen
                            // culture, and the variety selection is reset on every culture change.
                            val varieties: List<GardeningVarietyWithColor> =
                                AgrohistoryApp.getObjectsCache().getGardeningRow(getVm().rowId)?.getVarieties()
                                    ?: ArrayList()
                            val adapter =
                                GardeningVarietySpinnerAdapter.createInstance(varieties)
                            getBinding().data.infoPage.spinVariety.adapter = adapter

                            getBinding().data.infoPage.spinVariety.setSelectedItem(-1)

                            // The stage list is rebuilt for the chosen culture rather than for a
                            // field.
                            initStagesList(null, item?.data)
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtCulture.visibility = View.VISIBLE
                getBinding().data.infoPage.spinCulture.visibility = View.GONE

                if (getVm().fitan is GardeningFitan) {
                    val variety =
                        AgrohistoryApp.getObjectsCache().getGardeningVarietiesData()
                            .get((getVm().fitan as GardeningFitan).varietyId)
                    variety?.let {
                        val crop =
                            AppDb.getInstance().DAO()
                                .loadGardeningCrop(it.cropId)
                        crop?.let {
                            getBinding().data.infoPage.txtCulture.text = it.name
                        }
                    }
                }
            }

            getBinding().data.infoPage.panVariety.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerVariety.visibility = View.VISIBLE

            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtVariety.visibility = View.GONE
                getBinding().data.infoPage.spinVariety.visibility = View.VISIBLE
                getBinding().data.infoPage.spinVariety.setDialogMode(true)
                getBinding().data.infoPage.spinVariety.setOnItemSelectedListener(
                    object : OnItemSelectedListener {
                        override fun onItemSelected(
                            view: View,
                            position: Int,
                            l: Long
                        ) {
                            val item =
                                getBinding().data.infoPage.spinVariety.selectedItem
                                        as GardeningVarietySpinnerAdapter.GardeningVarietySpinnerItem?
                            getVm().varietyId = item?.guid ?: ""
                        }

                        override fun onNothingSelected() {

                        }
                    })
            } else {
                getBinding().data.infoPage.txtVariety.visibility = View.VISIBLE
                getBinding().data.infoPage.spinVariety.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    AgrohistoryApp.getObjectsCache().getGardeningVarietiesData()
                        .get((getVm().fitan as GardeningFitan).varietyId)?.let {
                            getBinding().data.infoPage.txtVariety.text = it.name
                        }

            }

            getBinding().data.infoPage.panRowPart.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerRowPart.visibility = View.VISIBLE

            if (!getVm().isReadOnly) {
                getBinding().data.infoPage.txtRowPart.visibility = View.GONE
                getBinding().data.infoPage.spinRowPart.visibility = View.VISIBLE
            } else {
                getBinding().data.infoPage.txtRowPart.visibility = View.VISIBLE
                getBinding().data.infoPage.spinRowPart.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtRowPart.text =
                        U.valueFromStringArray(
                            R.array.row_parts,
                            (getVm().fitan as GardeningFitan?)?.rowPart,
                            "?"
                        )

            }

            getBinding().data.infoPage.panTreesCount.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerTreesCount.visibility = View.VISIBLE

            // Unlike the fields above, which check isReadOnly, the tree count is editable in every
            // mode except 1.
            if (getVm().mode != 1) {
                getBinding().data.infoPage.txtTreesCount.visibility = View.GONE
                getBinding().data.infoPage.edtTreesCount.visibility = View.VISIBLE
                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.edtTreesCount.setText(
                        (getVm().fitan as GardeningFitan).treeCount.toString()
                    )
            } else {
                getBinding().data.infoPage.txtTreesCount.visibility = View.VISIBLE
                getBinding().data.infoPage.edtTreesCount.visibility = View.GONE

                if (getVm().fitan is GardeningFitan)
                    getBinding().data.infoPage.txtTreesCount.text =
                        (getVm().fitan as GardeningFitan?)?.treeCount.toString()
            }

        } else {
            getBinding().data.infoPage.panRow.visibility = View.GONE
            getBinding().data.infoPage.dividerRow.visibility = View.GONE

            getBinding().data.infoPage.panVariety.visibility = View.GONE
            getBinding().data.infoPage.dividerVariety.visibility = View.GONE

            getBinding().data.infoPage.panCulture.visibility = View.GONE
            getBinding().data.infoPage.dividerCulture.visibility = View.GONE

            getBinding().data.infoPage.panRowPart.visibility = View.GONE
            getBinding().data.infoPage.dividerRowPart.visibility = View.GONE

            getBinding().data.infoPage.panTreesCount.visibility = View.GONE
            getBinding().data.infoPage.dividerTreesCount.visibility = View.GONE
        }

        getBinding().data.tvFitanTemplate.apply {
            if (availableTemplates.isNotEmpty()) {
                // A task whose templateId is null hides the template label even when templates
                // exist.
                if (getVm().task != null && getVm().task!!.templateId == null) {
                    visibility = View.GONE
                } else {
                    // A missing template is shown as "<no template>"; otherwise its formatted name
                    // is used.
                    val templateName: CharSequence =
                        if (getVm().template == null) "<" + AgrohistoryApp.getStringRes(R.string.no_template) + ">"
                        else getVm().template!!.getFormattedName()
                    visibility = View.VISIBLE
                    text = AgrohistoryApp.getTextRes(R.string.template_name, templateName)
                }

            } else visibility = View.GONE
        }

        if (getVm().controlActMode) {
            getBinding().data.infoPage.panCropfield.visibility = View.GONE
            getBinding().data.infoPage.dividerCropfield.visibility = View.GONE
        } else if (getVm().mode != 0) {
            getBinding().data.infoPage.layoutCropfieldEdit.visibility = View.GONE
            getBinding().data.infoPage.layoutCropfield.visibility = View.VISIBLE

            val isCropfield = mapObject is Cropfield
            if (isCropfield) {
                // Crop rotations load asynchronously, tied to the view lifecycle. Entries for the
                // user's current year Y and for Y-1 are looked up, and either may be absent.
                AppDb.getInstance().DAO().loadCropRotationsAsync((mapObject as Cropfield).fixedId)
                    .observe(viewLifecycleOwner) { cropRotations ->
                        val currentYear = AgrohistoryApp.getCurrentUser().getCurrentYear()
                        val lastCropRotation =
                            cropRotations.findFirstInArray { it.christYear == currentYear - 1 }
                        val currentCropRotation =
                            cropRotations.findFirstInArray { it.christYear == currentYear }
                        CropfieldSpinnerAdapter.displayCropfieldCultures(
                            getBinding().root,
                            currentCropRotation,
                            lastCropRotation
                        )
                    }
            } else {
                getBinding().data.infoPage.viewColor1.visibility = View.GONE
                getBinding().data.infoPage.txtArrow.visibility = View.GONE
                getBinding().data.infoPage.viewColor2.visibility = View.GONE
            }

            if (isCropfield) {
                getBinding().data.infoPage.tvCropfield.text =
                    (mapObject as Cropfield).getFieldNameWithLayerAndCulture()
            } else if (mapObject != null) {
                getBinding().data.infoPage.tvCropfield.text =
                    AgrohistoryApp.getStringRes(
                        R.string.section_no_with_layer,
                        (mapObject as GardeningSection).number,
                        (mapObject as GardeningSection).getLayerName()
                        )
            }
        } else {

            if (getVm().cropfieldIsReadonly) {
                getBinding().data.infoPage.spinCropfield.setEnabled(false)
                getBinding().data.infoPage.ivCropfieldPick.visibility = View.GONE
            }

            getBinding().data.infoPage.spinCropfield.setDialogMode(true)

            getBinding().data.infoPage.spinCropfield.setOnItemSelectedListener(
                object : OnItemSelectedListener {
                    override fun onItemSelected(p0: View?, p1: Int, p2: Long) {
                        if (AgrohistoryApp.isGardening()) {
                            val item =
                                (getBinding().data.infoPage.spinCropfield.selectedItem
                                        as GardeningSectionSpinnerAdapter.GardeningSectionSpinnerItem?)

                            val featureId = item?.guid ?: ""

                            // featureId is rewritten only when it differs, and the row list is
                            // always reset to no selection.
                            if (featureId != getVm().featureId) {
                                getVm().featureId = featureId
                            }

                            // The row list shows only the rows of the section just selected; an
                            // empty selection gives an empty list.
                            getBinding().data.infoPage.spinRow.adapter =
                                GardeningRowSpinnerAdapter.createInstance(
                                    item?.data?.getRows() ?: ArrayList(),
                                    AgrohistoryApp.getStringRes(R.string.row)
                                )
                            getBinding().data.infoPage.spinRow.setSelectedItem(-1)
                        } else {
                            val item =
                                (getBinding().data.infoPage.spinCropfield.selectedItem
                                        as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)

                            val featureId = item?.data?.featureId ?: ""

                            if (featureId != getVm().featureId) {
                                getVm().featureId = featureId
                                // On a real field change, parameter 3 (the one read into
                                // savedStageParamValue) is cleared before the stage list is
                                // reloaded. This keeps a stage picked for the previous field from
                                // surviving. Reselecting the same field skips all of this.
                                Fitoanalyze.getParamByFixedId(getVm().fitanParams, 3)?.value = null
                                initStagesList(getVm().featureId, null)

                                // Parameter 24 receives the field's lastNdvi on each change of
                                // field. The same value is written again when the cropfield
                                // spinner is first initialised below.
                                item?.data?.let { data ->
                                    Fitoanalyze.getParamByFixedId(getVm().fitanParams, 24)?.setValueAndUpdateUi(
                                        data.lastNdvi.toInvariantLocale()
                                    )
                                }
                            }
                        }
                    }

                    override fun onNothingSelected() {

                    }
                })

            getBinding().data.infoPage.ivCropfieldPick.setOnClickListener {
                // The map state is captured before switching to pick mode, so it can be handed to
                // the map fragment along with it.
                val prevState = AgrohistoryApp.getMapManager().getState()

                AgrohistoryApp.getMapManager().doChangeMode(MapModePickField { field ->
                    pickedField = field
                    true
                })

                // the map opens in field picking mode
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                    AgrohistoryApp.getMapManager().getMapFragment().get(),
                    true,
                    prevState
                )
            }
        }

        if (getVm().cropPile != null) {
            getBinding().data.infoPage.panCropPile.visibility = View.VISIBLE
            getBinding().data.infoPage.dividerCropPile.visibility = View.VISIBLE
        } else {
            getBinding().data.infoPage.panCropPile.visibility = View.GONE
            getBinding().data.infoPage.dividerCropPile.visibility = View.GONE
        }

        getVm().cropPile?.let {
            getBinding().data.infoPage.txtCropPile.text = it.name
        }

        // Area selection is offered only when adding a plain, non-gardening fitoanalyze.
        if (AgrohistoryApp.isGardening() || getVm().mode != 0 || getVm().controlActMode) {
            getBinding().data.infoPage.panSelectArea.visibility = View.GONE
            getBinding().data.infoPage.dividerSelectArea.visibility = View.GONE
        } else getBinding().data.infoPage.txtSelectArea.setOnClickListener {
            clickSelectArea()
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan =
                if (getVm().fitan is GardeningFitan) getVm().fitan as GardeningFitan else null
            fitan?.let {
                if (getVm().isReadOnly) {
                    getBinding().data.infoPage.spinStateLayout.visibility = View.GONE

                    // States are shown only when the list is non-empty and its first entry is not
                    // -1; otherwise the panel is hidden.
                    if (it.getStates().isNotEmpty() && it.getStates()[0] != -1) {
                        getBinding().data.infoPage.panState.visibility = View.VISIBLE
                        getBinding().data.infoPage.dividerSelectArea.visibility = View.VISIBLE

                        getBinding().data.infoPage.tvState.visibility = View.VISIBLE
                        getBinding().data.infoPage.tvState.text = it.stateToString()
                    } else {
                        getBinding().data.infoPage.panState.visibility = View.GONE
                        getBinding().data.infoPage.dividerSelectArea.visibility = View.GONE
                    }
                }
            }

            getBinding().data.infoPage.ivClearState.setOnClickListener {
                (getBinding().data.infoPage.spinMultiState.adapter as StateFilterSpinnerAdapter).setCheckedItems(
                    arrayOf()
                )
                getBinding().data.infoPage.spinMultiState.setSelectedItem(-1)
            }

            getBinding().data.infoPage.spinMultiState.visibility = View.VISIBLE
            getBinding().data.infoPage.spinMultiState.setDialogMode(true)
            getBinding().data.infoPage.spinMultiState.setOnItemSelectedListener(
                object : OnItemSelectedListener {
                    override fun onItemSelected(p0: View?, p1: Int, p2: Long) {
                        getVm().multiState =
                            (getBinding().data.infoPage.spinMultiState.adapter as StateFilterSpinnerAdapter?)?.getCheckedItems()
                    }

                    override fun onNothingSelected() {

                    }
                })
        } else {
            getBinding().data.infoPage.panState.visibility = View.GONE
            getBinding().data.infoPage.dividerState.visibility = View.GONE
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan = getVm().fitan as GardeningFitan?
            if (getVm().isReadOnly) {
                getBinding().data.infoPage.spinStageLayout.visibility = View.GONE
                if (fitan?.stage != null) {
                    getBinding().data.infoPage.panCultureStage.visibility = View.VISIBLE
                    getBinding().data.infoPage.dividerCultureStage.visibility = View.VISIBLE

                    getBinding().data.infoPage.tvStage.visibility = View.VISIBLE
                    val value = fitan.stage!!
                    val values = AgrohistoryApp.getStringArrayRes(R.array.gardening_fitan_stages)
                    // A stage index outside the string array leaves the text unchanged instead of
                    // failing.
                    if ((value >= 0) && (value < values.size)) getBinding().data.infoPage.tvStage.text =
                        values[value]
                } else {
                    getBinding().data.infoPage.panCultureStage.visibility = View.GONE
                    getBinding().data.infoPage.dividerCultureStage.visibility = View.GONE
                }
            }

            getBinding().data.infoPage.spinStage.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Repeated callbacks for the already stored position are ignored.
                        if (position == getVm().selectedStagePosition) return

                        getVm().selectedStagePosition = position
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

            getBinding().data.infoPage.ivClearStage.setOnClickListener {
                // Clearing selects position 0; it does not remove the selection.
                getBinding().data.infoPage.spinStage.setSelection(0)
            }
        } else {
            getBinding().data.infoPage.panCultureStage.visibility = View.GONE
            getBinding().data.infoPage.dividerCultureStage.visibility = View.GONE
        }

        if (AgrohistoryApp.isGardening()) {
            val fitan = getVm().fitan as GardeningFitan?
            fitan?.let {
                if (getVm().isReadOnly) {
                    getBinding().data.infoPage.spinDangerDegreeLayout.visibility = View.GONE
                    if (it.getDangerDegree() != null) {
                        getBinding().data.infoPage.panDangerDegree.visibility = View.VISIBLE
                        getBinding().data.infoPage.dividerState.visibility = View.VISIBLE

                        getBinding().data.infoPage.tvDangerDegree.visibility = View.VISIBLE
                        getBinding().data.infoPage.tvDangerDegree.text = it.dangerDegreeToString()
                    } else {
                        getBinding().data.infoPage.panDangerDegree.visibility = View.GONE
                        getBinding().data.infoPage.dividerState.visibility = View.GONE
                    }
                }
            }

            getBinding().data.infoPage.ivClearDangerDegree.setOnClickListener {
                // As with the stage spinner, position 0 stands for the cleared value.
                getBinding().data.infoPage.spinDangerDegree.setSelection(0)
            }
        } else {
            getBinding().data.infoPage.panDangerDegree.visibility = View.GONE
            getBinding().data.infoPage.dividerDangerDegree.visibility = View.GONE
        }

        if (getVm().controlActMode) {
            // The date is filled only once, from the record or else the current time, so a date
            // chosen by the user survives later passes.
            if (getVm().creationDateTime == null) getVm().creationDateTime =
                getVm().fitan?.getCreationDate() ?: OffsetDateTime.now()
        } else {
            if (getVm().fitanDateTime == null) getVm().fitanDateTime =
                getVm().fitan?.getFitanDate() ?: OffsetDateTime.now()
        }

        if (getVm().controlActMode) {
            getBinding().data.infoPage.txtFitanDate.text =
                getVm().creationDateTime?.toDateTimeString()
        } else {
            getBinding().data.infoPage.txtFitanDate.text =
                getVm().fitanDateTime?.toDateTimeString()

            // The date can be changed only when adding, and only if Fitoanalyze.dateChangeEnabled
            // allows it.
            if (getVm().mode == 0 && Fitoanalyze.dateChangeEnabled()) {
                getBinding().data.infoPage.txtFitanDate.setOnClickListener {
                    showDateDialog()
                }
            }
        }

        // Comments are hidden for control acts and for new records; the divider then follows the
        // panel.
        getBinding().data.infoPage.panComment.visibility =
            if (getVm().controlActMode ||
                (getVm().mode == 0)
            ) View.GONE else View.VISIBLE
        getBinding().data.infoPage.dividerComment.visibility =
            if (getBinding().data.infoPage.panComment.visibility == View.VISIBLE)
                View.VISIBLE else View.GONE

        if (getVm().mode != 0) {
            val lastComment = getVm().fitan?.getLastComment()
            getBinding().data.infoPage.txtFitanComment.text =
                if (lastComment != null) Html.fromHtml(lastComment.text, Html.FROM_HTML_MODE_LEGACY) else ""
        }

        getBinding().data.infoPage.layoutFitanComment.setOnClickListener {
            ma.setCurrentFragment(
                CommentsFragment.newInstance(getVm().getFitanId(), false),
                true,
                null
            )
        }

        getBinding().data.infoPage.panNote.visibility =
            if (if (getVm().isReadOnly) getVm().fitan?.getNote() != null else true) View.VISIBLE else View.GONE
        getBinding().data.infoPage.dividerNote.visibility =
            if (getBinding().data.infoPage.panNote.visibility == View.VISIBLE)
                View.VISIBLE else View.GONE

        getBinding().data.infoPage.edtFitanNote.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE

        if (getVm().mode != 0)
            getBinding().data.infoPage.edtFitanNote.setText(
                getVm().fitan?.getNote() ?: ""
            )

        getBinding().data.infoPage.txtFitanNote.visibility =
            if (getVm().isReadOnly) View.VISIBLE else View.GONE
        if (getVm().isReadOnly) {
            getBinding().data.infoPage.txtFitanNote.text = getVm().fitan?.getNote() ?: ""
            getBinding().data.infoPage.txtFitanNote.makeResizable(3, true)
        }

        // Runs on every updateUI pass. A fragment result listener replaces any earlier one
        // registered under the same key, so handlers never stack up across passes.
        setFragmentResultListener("dirItemResult") { requestKey, bundle ->
            val result = bundle.getSerializable("result")
            // Fitoanalyze and gardening items of the same kind share one adapter. Both are cast to
            // FitoanalyzeResultItem, so every result type listed here must be one. A result of any
            // other type adds nothing, but the tab colours are still refreshed.
            if (result is FitoanalyzeDiseaseItem || result is GardeningDiseaseItem) {
                getVm().diseaseAdapter.addItem(result as FitoanalyzeResultItem, getVm().getFitanId())
            } else if (result is FitoanalyzeVerminItem || result is GardeningVerminItem) {
                getVm().verminAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().getFitanId()
                )
            } else if (result is FitoanalyzeWeedItem || result is GardeningWeedItem) {
                getVm().weedAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().getFitanId()
                )
            } else if (result is GardeningDamageItem) {
                getVm().damageAdapter.addItem(
                    result as FitoanalyzeResultItem,
                    getVm().getFitanId()
                )
            }

            setTabsColor()
        }

        setFragmentResultListener("inventoryItemResult") { requestKey, bundle ->
            inventoryRequestManager?.addInventoryItem(bundle.getSerializable("result") as InventoryRequestItem)
            getVm().inventoryRequest = inventoryRequestManager?.getInventoryRequest()

            getBinding().data.tvAddInventoryRequestHint.visibility =
                if (!getVm().isReadOnly && getVm().inventoryRequest == null) View.VISIBLE else View.GONE
        }

        // Only an inventory request needs a resolved field. Other item types open even without
        // one, with a null square.
        val addResultItemClickListener: (String, FitoanalyzeResultItem?) -> Unit = { dirType, item ->
            val field: DrawableShape? = if (AgrohistoryApp.isGardening()) {
                AgrohistoryApp.getObjectsCache().getGardeningSection(getVm().featureId)
            } else {
                AgrohistoryApp.getObjectsCache().getCropfieldByFeatureId(getVm().featureId)
            }

            if ((field == null) && (dirType == "_inventoryRequest")) {
                Toast.makeText(ma, R.string.warning_empty_field, Toast.LENGTH_SHORT)
                    .show()
            } else {
                // The square comes from a Cropfield's factSquare or a GardeningSection's square,
                // and is null for anything else.
                val factSquare: Double? =
                    if (field is Cropfield) field.factSquare else (field as? GardeningSection)?.square

                AgrohistoryApp.getMainActivity()!!.setCurrentFragment(
                    AddItemFromDirFragment.newInstance(
                        dirType,
                        item,
                        factSquare,
                        null,
                        null,
                        null,
                        null,
                        ArrayList()
                    ),
                    true,
                    null
                )
            }
        }

        getVm().diseaseAdapter.setOnItemClickListener(addResultItemClickListener)

        getVm().diseaseAdapter.setOnItemDeleteListener {
            setTabsColor()
        }

        getVm().weedAdapter.setOnItemClickListener(addResultItemClickListener)

        getVm().weedAdapter.setOnItemDeleteListener {
            setTabsColor()
        }

        getVm().verminAdapter.setOnItemClickListener(addResultItemClickListener)

        getVm().verminAdapter.setOnItemDeleteListener {
            setTabsColor()
        }

        getVm().damageAdapter.setOnItemClickListener(addResultItemClickListener)

        getBinding().data.fabAddDisease.setOnClickListener {
            addResult(this, "DiseasesController")
        }
        getBinding().data.fabAddWeed.setOnClickListener {
            addResult(this, "WeedsController")
        }
        getBinding().data.fabAddVermin.setOnClickListener {
            addResult(this, "VerminController")
        }
        getBinding().data.fabAddDamage.setOnClickListener {
            addResult(this, "_damages")
        }
        getBinding().data.fabAddInventoryRequest.setOnClickListener {
            addResult(this, "_inventoryRequest")
        }

        getBinding().data.rvDiseases.adapter = getVm().diseaseAdapter
        getBinding().data.rvWeeds.adapter = getVm().weedAdapter
        getBinding().data.rvVermin.adapter = getVm().verminAdapter
        getBinding().data.rvDamages.adapter = getVm().damageAdapter

        if (!getVm().isReadOnly) {

            // Parameters are built only while the view model holds none; later passes reuse that
            // list, so values already entered survive a rerun of updateUI. An empty list from
            // getParameters leads to a rebuild next time.
            val fitanParams =
                if (getVm().fitanParams.isEmpty()) Fitoanalyze.getParameters(
                    getVm().fitan,
                    getVm().task,
                    getVm().template,
                    getVm().isReadOnly,
                    null
                )
                    .also { getVm().fitanParams = it }
                else {
                    getVm().fitanParams
                }

            // Taken after the parameter list is settled and before initStagesList runs at the end
            // of this block.
            savedStageParamValue = Fitoanalyze.getParamByFixedId(getVm().fitanParams, 3)?.value

            getBinding().data.fitanParamsList.adapter =
                FitanParamsAdapter.newInstance(
                    fitanParams.filter { it.isMain() }, getVm().isReadOnly,
                    getVm().template?.getParamsDependencies() ?: listOf(),
                    "main"
                )

            getBinding().data.fitanAdditionalParamsList.adapter =
                FitanParamsAdapter.newInstance(
                    fitanParams.filter { !it.isMain() }, getVm().isReadOnly,
                    getVm().template?.getParamsDependencies() ?: listOf(),
                    "additional"
                )

            if (getVm().featureId.isNotEmpty()) {
                initStagesList(getVm().featureId, null)
            }
        }


        // the picture list is rebuilt when it is missing or the record has sync flags set
        if ((getVm().picsAdapter == null) ||
            ((getVm().fitan?.getSyncStatus()
                ?: 0) and 3) != 0
        ) {
            getVm().picsAdapter = ImageRecyclerViewAdapter(
                if (getVm().controlActMode) R.drawable.control_act else R.drawable.fitan_large
            )

            getVm().picsAdapter!!.isReadOnly = getVm().isReadOnly

            if (getVm().mode != 0) {
                try {
                    getVm().fitan!!.getImages().forEach {
                        // Images whose dbStatus is 1 are skipped entirely.
                        if (it.persistent.dbStatus != 1) {
                            // An image with an invalid URI gets a default image in its slot, so
                            // the remaining images keep their positions.
                            if (!ImageUtil.isValidImageUri(it.image as Uri?, false)) {
                                getVm().picsAdapter!!.addDefaultImage()
                                return@forEach
                            }

                            getVm().picsAdapter!!.addImage(it)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // The adapter never stays empty; a default image is added when nothing else was.
                if (getVm().picsAdapter!!.itemCount == 0) getVm().picsAdapter!!.addDefaultImage()
            } else getVm().picsAdapter!!.addDefaultImage()
        }

        getVm().picsAdapter!!.setOnItemClickListener(ImageClickListener())

        getVm().picsAdapter
            .also {
                getVm().picsAdapter = it
            }
            .let { adapter ->
                rvFitanPics.isSaveEnabled = false
                rvFitanPics.adapter = adapter

                // Drag-and-drop reordering of images is allowed only in an editable form.
                if (!getVm().isReadOnly) {
                    val callback: ItemTouchHelper.Callback =
                        ImageRecyclerViewAdapter.SimpleItemTouchHelperCallback(adapter)
                    val itemTouchHelper = ItemTouchHelper(callback)
                    itemTouchHelper.attachToRecyclerView(rvFitanPics)
                }
            }

        if (getVm().isReadOnly)
            floatButtonPhoto.hide()
        else {
            floatButtonPhoto.setOnClickListener {
                // When the gallery is disabled the photo button goes straight to the camera, and
                // the popup is skipped.
                if (AgrohistoryApp.getCurrentUser().getDisablePhotoFromGallery()) {
                    clickCamera()
                } else {
                    val popup = PopupMenu(
                        ma,
                        floatButtonPhoto
                    )
                    popup.menuInflater.inflate(
                        R.menu.fitan_add_fragment_foto,
                        popup.menu
                    )
                    popup.menu.findItem(R.id.menuGallery).isVisible =
                        !AgrohistoryApp.getCurrentUser().getDisablePhotoFromGallery()

                    popup.setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.menuCamera) {
                            clickCamera()
                            true
                        } else if (item.itemId == R.id.menuGallery) {
                            clickGallery(false)
                            true
                        } else false
                    }

                    popup.show()
                }
            }

            floatButtonPhoto.bringToFront()
        }

        if (getVm().isReadOnly)
            floatButtonVideo.hide()
        else {
            floatButtonVideo.setOnClickListener {
                // The video button is also governed by the photo gallery setting.
                if (AgrohistoryApp.getCurrentUser().getDisablePhotoFromGallery()) {
                    clickVideo()
                } else {
                    val popup = PopupMenu(
                        ma,
                        floatButtonVideo
                    )
                    popup.menuInflater.inflate(
                        R.menu.fitan_add_fragment_foto,
                        popup.menu
                    )
                    popup.menu.findItem(R.id.menuGallery).isVisible =
                        !AgrohistoryApp.getCurrentUser().getDisablePhotoFromGallery()

                    popup.setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.menuCamera) {
                            clickVideo()
                            true
                        } else if (item.itemId == R.id.menuGallery) {
                            clickGallery(true)
                            true
                        } else false
                    }

                    popup.show()
                }
            }

            floatButtonVideo.bringToFront()
        }

        if (getVm().isReadOnly)
            getBinding().data.floatButtonQr.hide()
        else {
            getBinding().data.floatButtonQr.setOnClickListener {
                // the scanner opens right away or after the camera permission is granted
                if (!U.checkPermissions(
                        AgrohistoryApp.getMainActivity(),
                        3,
                        {
                            AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                                QrScannerFragment(), true, null
                            )
                        },
                        AgrohistoryApp.getStringRes(R.string.camera_permission_needed)
                    )
                ) return@setOnClickListener

                // Reached only when checkPermissions returns true, i.e. the scanner can open
                // immediately.
                AgrohistoryApp.getMainActivity()?.setCurrentFragment(
                    QrScannerFragment(), true, null
                )
            }

            getBinding().data.floatButtonQr.bringToFront()
        }

        if (!AgrohistoryApp.isGardening() && !getVm().controlActMode) {
            getBinding().data.infoPage.cbFitanExperimental.visibility =
                if (!getVm().isReadOnly) {
                    View.VISIBLE
                } else View.GONE
            // The checkbox is ticked only in an editable form whose record is experimental. A
            // read-only form shows the text label instead.
            getBinding().data.infoPage.cbFitanExperimental.isChecked =
                (!getVm().isReadOnly) &&
                        (getVm().fitan != null) &&
                        ((getVm().fitan as Fitoanalyze?)?.experimental ?: false)

            getBinding().data.infoPage.tvFitanExperimental.visibility =
                if (getVm().isReadOnly &&
                    (getVm().fitan != null) &&
                    ((getVm().fitan as Fitoanalyze?)?.experimental ?: false)
                ) View.VISIBLE else View.GONE
        } else {
            getBinding().data.infoPage.cbFitanExperimental.visibility = View.GONE
            getBinding().data.infoPage.tvFitanExperimental.visibility = View.GONE
        }

        getBinding().data.fabAddDisease.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddWeed.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddVermin.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE
        getBinding().data.fabAddDamage.visibility =
            if (!getVm().isReadOnly) View.VISIBLE else View.GONE

        getBinding().data.tvAddDiseaseHint.visibility =
            if (!getVm().isReadOnly && getVm().diseaseAdapter.isEmpty()) View.VISIBLE else View.GONE
        // Keeps the empty-list hint in step with later additions and deletions.
        getVm().diseaseAdapter.setOnItemsChanged {
            getBinding().data.tvAddDiseaseHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddVerminHint.visibility =
            if (!getVm().isReadOnly && getVm().verminAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().verminAdapter.setOnItemsChanged {
            getBinding().data.tvAddVerminHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddWeedHint.visibility =
            if (!getVm().isReadOnly && getVm().weedAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().weedAdapter.setOnItemsChanged {
            getBinding().data.tvAddWeedHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        getBinding().data.tvAddDamageHint.visibility =
            if (!getVm().isReadOnly && getVm().damageAdapter.isEmpty()) View.VISIBLE else View.GONE
        getVm().damageAdapter.setOnItemsChanged {
            getBinding().data.tvAddDamageHint.visibility =
                if (!getVm().isReadOnly && it.isEmpty()) View.VISIBLE else View.GONE
        }

        // Read-only mode counts as an existing request, so the add button is hidden whenever
        // nothing may be added.
        val inventoryRequestExists =
            getVm().isReadOnly || ((getVm().fitan as? Fitoanalyze)?.inventoryRequest != null)
        getBinding().data.fabAddInventoryRequest.visibility =
            if (inventoryRequestExists) View.GONE else View.VISIBLE

        getBinding().data.tvAddInventoryRequestHint.visibility =
            if (inventoryRequestExists || getVm().inventoryRequest != null) View.GONE else View.VISIBLE

        // Rebuilt on every pass from the view model's current request. The "inventoryItemResult"
        // handler above resolves the property when it fires, so it always reaches this newest
        // manager.
        inventoryRequestManager = InventoryRequestManager(
            getBinding().data.inventoryRequest,
            getVm().inventoryRequest,
            inventoryRequestExists,
            getVm().getFitanId()
        )

        // Visibility is set before colouring, and both run after all adapters are attached.
        setTabsVisibility()
        setTabsColor()

        // lists that are still empty get filled here
        if (!getVm().isReadOnly) {
            // Lists are filled only while still empty, so a rerun of updateUI doesn't discard the
            // current selections.
            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinMultiState.count == 0) {
                initStatesList()
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinStage.count == 0) {
                initStagesList(
                    getVm().featureId,
                    null
                )
            }

            // The field spinner is filled only when adding; other modes show the field as text.
            if (getVm().mode == 0 &&
                getBinding().data.infoPage.spinCropfield.count == 0
            ) {
                if (AgrohistoryApp.isGardening()) {
                    GardeningSectionSpinnerAdapter.initGardeningSectionSpinner(
                        getBinding().data.infoPage.spinCropfield,
                        AgrohistoryApp.getContext()
                            .getString(R.string.block_autodetection_undefined),
                        getVm().featureId,
                        false,
                        null
                    )
                } else CropfieldSpinnerAdapter.initCropfieldSpinner(
                    this,
                    getBinding().data.infoPage.spinCropfield,
                    AgrohistoryApp.getContext()
                        .getString(R.string.field_autodetection_undefined),
                    getVm().featureId,
                    null,
                    false,
                    getVm().cropfieldIsReadonly
                ) { spinner ->
                    (spinner.selectedItem as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)?.data?.let { data ->
                        Fitoanalyze.getParamByFixedId(getVm().fitanParams, 24)?.setValueAndUpdateUi(data.lastNdvi.toInvariantLocale())
                    }
                }
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinDangerDegree.count == 0) {
                initDangerDegreesList()
            }

            if (AgrohistoryApp.isGardening() && getBinding().data.infoPage.spinRowPart.count == 0)
                initRowPartList()

            // The current location is requested only while no area points are held.
            if (getVm().selectedAreaPoints.isEmpty()) setMyLocation()
        }
    }
}
