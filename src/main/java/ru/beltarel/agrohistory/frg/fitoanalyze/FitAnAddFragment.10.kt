package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import java.io.File
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.GalleryFragment
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageRecyclerViewAdapter

class FitAnAddFragment: Fragment(), BackButtonListener {
    private lateinit var mainActivity: MainActivity

    /**
     * Holds the screen state as a ViewModel, so it survives configuration changes of the fragment.
     */
    class FitAnAddFragmentViewModel : ViewModel() {

        var mediaFile: File? = null
        var fitanDateTime: OffsetDateTime? = null
        var creationDateTime: OffsetDateTime? = null
        var picsAdapter: ImageRecyclerViewAdapter? = null
        var fitan: BaseFitan? = null
        var fitanId: String? = null
        var rowId: String? = null
        var varietyId: String? = null
        var cultureId: String? = null
        var multiState: List<Int>? = null
        var selectedAreaPoints : ArrayList<GeoCoord>? = null
        var locationAccuracy: Int = 0
        var diseases: List<FitoanalyzeResultItem>? = null
        var vermin: List<FitoanalyzeResultItem>? = null
        var weeds: List<FitoanalyzeResultItem>? = null
        var damages: List<FitoanalyzeResultItem>? = null
        var inventoryRequest: InventoryRequest? = null
        var selectedStagePosition: Int = 0
        lateinit var fitanParams: List<FitanParamWithValue>
        lateinit var task: FitanTask
        var template: FitanTemplate? = null
        var templateSelected: Boolean = false
        var cropfieldIsReadonly : Boolean = false

        // 1 is the read-only mode
        var mode: Int = 1

        val isReadOnly: Boolean
            get() = mode == 1
        var controlActMode: Boolean = false
        var controlActName: String? = null

        lateinit var diseaseAdapter: DiseaseVerminWeedListAdapter
        lateinit var verminAdapter: DiseaseVerminWeedListAdapter
        lateinit var weedAdapter: DiseaseVerminWeedListAdapter
        lateinit var damageAdapter: DiseaseVerminWeedListAdapter
        var selectedTab: Int = 0

        /**
         * Computed once when the view model is created, from the value fitan holds at that moment;
         * assigning fitan later does not reload it.
         */
        val cropPile : CropPile? = tryLoadCropPile()

        /**
         * Requires fitanParams to be assigned first, or the lateinit access throws. True only if
         * some non-main parameter has a value.
         */
        fun hasAdditionalParamsValues():Boolean {
            return fitanParams.filter { !it.isMain() }
                .any { it.isNotEmpty()}
        }

        private fun tryLoadCropPile() : CropPile? {
            // fitan is a mutable property, so Kotlin cannot smart-cast it after the type check;
            // the cast and the non-null assertion are repeated below.
            return if(fitan is Fitoanalyze && ((fitan as? Fitoanalyze)?.cropPileId != null)) {
                AppDb.getInstance().DAO().loadCropPile((fitan as Fitoanalyze).cropPileId!!)
            } else {
                null
            }
        }
    }


    private inner class ImageClickListener : ImageRecyclerViewAdapter.OnItemClickListener {

        /**
         * Long clicks are not handled; false is returned for every item.
         */
        override fun onItemLongClick(item: ImageInfo, index: Int): Boolean {
            return false
        }

        override fun onItemClick(item: ImageInfo) {
            // The comparison with false also rejects a null adapter, so no gallery opens without
            // an adapter holding real images.
            if (getVm().picsAdapter?.containsDefaultImageOnly() == false && item.eligibleForGallery()) {
                val imageList = getVm().picsAdapter?.getValidImages()
                // Opens the gallery only when at least one valid image remains.
                if (!imageList.isNullOrEmpty()) {

                    val gllrFragment = GalleryFragment().also {
                        it.setImages(imageList)
                        it.setCurrentItem(item)
                    }

                    mainActivity.setCurrentFragment(gllrFragment, true, null)
                }
            }
        }
    }

}
