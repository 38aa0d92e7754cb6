package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.tabs.TabLayout
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FitoanalyzeResultDbItem
import ru.beltarel.agrohistory.obj.GardeningSection

class FitAnAddFragment : Fragment(), BackButtonListener {
    private val TAG: String = FitAnAddFragment::class.java.simpleName
    private var _binding: FragmentCropfieldFitanAddBinding? = null
    private var allowGoingBack = false
    private lateinit var ma: MainActivity

    private fun addResult(fragment: FitAnAddFragment, objectsList: String,) {
        val sectionOrUnit = if (AgrohistoryApp.isGardening()) AgrohistoryApp.objectsCache.getGardeningSection(fragment.vm.featureId) else AgrohistoryApp.objectsCache.getCropfieldByFeatureId(fragment.vm.featureId)
        // A missing field or section stops only the inventory request. Other lists open with a
        // null square.
        if (sectionOrUnit == null && objectsList == "_inventoryRequest") {
            Toast.makeText(fragment.ma, R.string.warning_empty_field, Toast.LENGTH_SHORT).show()
            return
        }

        // A cropfield gives factSquare and a gardening section gives square. Anything else gives
        // null.
        val square = when (sectionOrUnit) {
            is Cropfield -> sectionOrUnit.factSquare
            else -> (sectionOrUnit as? GardeningSection)?.square
        }

        val fragment = AddItemFromDirFragment.newInstance(
            objectsList,
            null,
            square,
            null,
            null,
            null,
            null,
            ArrayList()
        )
        AgrohistoryApp.getMainActivity()!!.setCurrentFragment(fragment, true, null)
    }

    private fun setTabsVisibility() {
        fun setTabVisibility(index: Int, isVisible: Boolean,) {
            // Child 0 of the TabLayout is the strip that holds one view per tab, so index is the
            // tab position.
            val obj = binding.data.fitanTabs.getChildAt(0) as ViewGroup?
            obj?.getChildAt(index)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // The diseases tab is hidden in control act mode, when the template excludes diseases and
        // the task does not turn off showOnlySelected, or when the task excludes diseases with
        // showOnlySelected on. Otherwise it needs existing diseases or an editable form.
        val showDiseasesTab = !vm.controlActMode && !(vm.template?.isDisease == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isDisease && vm.task!!.showOnlySelected) && (vm.diseases.isNotEmpty() || !vm.isReadOnly)
        val showVerminTab = !vm.controlActMode && !(vm.template?.isVermin == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isVermin && vm.task!!.showOnlySelected) && (vm.vermin.isNotEmpty() || !vm.isReadOnly)
        val showWeedsTab = !vm.controlActMode && !(vm.template?.isWeed == false && vm.task?.showOnlySelected != false) && !(vm.task != null && !vm.task!!.isWeed && vm.task!!.showOnlySelected) && (vm.weeds.isNotEmpty() || !vm.isReadOnly)
        val showDamagesTab = !vm.controlActMode && AgrohistoryApp.isGardening() && (vm.damages.isNotEmpty() || vm.isReadOnly != true)
        // The params tabs are not tied to control act mode, unlike the category tabs. In read-only
        // mode they appear only when values exist.
        val showMainParamsTab = vm.hasParamsValues() || (!vm.isReadOnly && vm.fitanParams.any { it.isMain })
        val showAdditionalParamsTab =  vm.hasAdditionalParamsValues() || (!vm.isReadOnly && vm.fitanParams.any { !it.isMain })
        val showInventoryTab = !vm.controlActMode && !AgrohistoryApp.isGardening() && (vm.inventoryRequest != null || !vm.isReadOnly)

        setTabVisibility(1, showMainParamsTab)
        setTabVisibility(3, showDiseasesTab)
        setTabVisibility(4, showWeedsTab)
        setTabVisibility(5, showVerminTab)
        setTabVisibility(6, showDamagesTab)
        setTabVisibility(2, showAdditionalParamsTab)
        setTabVisibility(7, showInventoryTab)
    }

    private fun setTabsColor() {
        fun setTabTextColor(index: Int, color: Int) {
            ((binding.data.fitanTabs.getChildAt(0) as ViewGroup?)?.getChildAt(index) as ViewGroup?)?.children?.firstOrNull { v -> v is TextView }?.let { tv -> (tv as TextView).setTextColor(color) }
        }

        val colorRed = AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
        val colorGreen = AgrohistoryApp.getColorRes(R.color.colorPrimary)

        vm.task?.let {
            // Only categories the task requires are coloured: red while their list is empty, green
            // once it has items.
            if (it.isDisease) setTabTextColor(3, if (vm.diseaseAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
            if (it.isWeed) setTabTextColor(4, if (vm.weedAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
            if (it.isVermin) setTabTextColor(5, if (vm.verminAdapter.allItemsRaw.isEmpty()) colorRed else colorGreen)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCropfieldFitanAddBinding.inflate(inflater, container, false)
        if (ma.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val metrics = DisplayMetrics()
            ma.windowManager.defaultDisplay.getMetrics(metrics)
            val lp = binding.data.layoutFitanPics.layoutParams
            // The photo area takes a third of the screen height in portrait, for example 1920 px /
            // 3 = 640 px. Integer division drops any remainder.
            lp.height = metrics.heightPixels / 3
            binding.data.layoutFitanPics.layoutParams = lp
        }
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.data.fitanTabs.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            // The order must match the tab positions 0..7 used by setTabVisibility and
            // setTabsColor, because content views are picked by tab position.
            private val tabs = arrayOf(binding.data.infoTab, binding.data.paramsTab, binding.data.additionalParamsTab, binding.data.diseasesTab, binding.data.weedsTab, binding.data.verminTab, binding.data.damagesTab, binding.data.inventoryRequestTab)

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // This hides the content of the tab selected before, so vm.selectedTab must
                // already hold a valid index into tabs.
                tabs[vm.selectedTab].visibility = View.GONE
                // A null tab falls back to the info tab at position 0.
                vm.selectedTab = tab?.position ?: 0
                tabs[vm.selectedTab].visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }

            // Reselecting runs the same hide and show, which leaves the current content visible.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }

        })
        // Dividers go on the params lists only in read-only mode, while the three result lists
        // always get them.
        if (vm.isReadOnly) {
            binding.data.fitanParamsList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            binding.data.fitanAdditionalParamsList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        binding.data.rvDiseases.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        binding.data.rvWeeds.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        binding.data.rvVermin.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Mode 1: an existing fitan is shown, so it is observed in the database
        if (vm.mode == 1) {
            val fitanObserver = object: androidx.lifecycle.Observer<BaseFitan?> {
                override fun onChanged(fitan: BaseFitan?) {
                    // A null fitan means the record is no longer in the database, so the screen is
                    // closed.
                    if (fitan == null) {
                        // Going back is posted to the main looper, so it runs after this observer
                        // callback returns. allowGoingBack is set just before it.
                        Handler(Looper.getMainLooper()).post {
                            allowGoingBack = true
                            AgrohistoryApp.getMainActivity()!!.onBackPressed()
                        }
                    } else {
                        vm.updateFitan(fitan)
                        updateUI()
                    }
                }
            }

            if (AgrohistoryApp.isGardening()) {
                AppDb.getInstance().DAO().loadGardeningFitanAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner, fitanObserver)
                AppDb.getInstance().DAO().loadFitanResultsAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner,
                    object :
                        androidx.lifecycle.Observer<Array<FitoanalyzeResultDbItem>> {
                        var count = 0
                        override fun onChanged(value: Array<FitoanalyzeResultDbItem>) {
                            // The first call delivers the initial results; reload only on later changes
                            if (++count > 1) {
                                // Loading the fitan again delivers it to fitanObserver, which
                                // updates the view model and redraws the screen.
                                AppDb.getInstance().DAO().loadGardeningFitanAsync(vm.fitan!!.fitanId).observe(viewLifecycleOwner, fitanObserver)
                            }
                        }
                    })
            } else {
                if (vm.controlActMode)
                    AppDb.getInstance().DAO().loadControlActAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)
                else
                    AppDb.getInstance().DAO().loadFitanAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)

                AppDb.getInstance().DAO().loadFitanResultsAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner,
                    object :
                        androidx.lifecycle.Observer<Array<FitoanalyzeResultDbItem>> {
                        var count = 0
                        override fun onChanged(value: Array<FitoanalyzeResultDbItem>) {
                            // The first call delivers the initial results; reload only on later changes
                            if (++count > 1) {
                                Log.i(TAG, "Fitan results changed. Reloading...")
                                AppDb.getInstance().DAO().loadFitanAsync(vm.fitan?.fitanId ?: "").observe(viewLifecycleOwner, fitanObserver)
                            }
                        }
                    })

                // Params with values are loaded for the current user's client, and only outside
                // gardening mode.
                reloadParams(AppDb.getInstance().DAO().loadFitanParamsWithValues(AgrohistoryApp.getCurrentUser().clientId, vm.fitan!!.fitanId))
            }
        } else {
            // In other modes nothing is observed, and the UI is drawn once from the view model.
            updateUI()
        }
    }
}
