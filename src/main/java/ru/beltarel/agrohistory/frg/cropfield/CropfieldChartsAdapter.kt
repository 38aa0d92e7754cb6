/*
 * Supplies three chart pages for a field to a ViewPager2: NDVI at position 0, and temperature and
 * precipitation at 1 and 2, both fed from the same meteo history. Setting cropfield starts both
 * database loads. Each load's callback stores the result and bumps that page's item id so the
 * pager replaces the page. createFragment passes whatever data exists at that moment, which may
 * still be null.
 */
package ru.beltarel.agrohistory.frg.cropfield

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.MeteoHistoryData
import ru.beltarel.agrohistory.obj.NdviData

class CropfieldChartsAdapter(private val parentFragment: Fragment) : FragmentStateAdapter(parentFragment) {

    // Item ids are bumped when data arrives so the pager recreates the page
    private val itemsIds = arrayOf<Long>(1,1000000,2000000)

    /**
     * Each assignment starts new loads whose callbacks are tied to the parent fragment's view
     * lifecycle, so the parent's view must already exist when this is set.
     */
    var cropfield: Cropfield? = null
        set(value) {
            field = value
            // load data
            loadNdviData()
            loadMeteoHistoryData()
        }

    private var ndviData: NdviData? = null
    private var meteoHistoryData: MeteoHistoryData? = null

    override fun createFragment(position: Int): Fragment {
        val chartFragment = ChartFragment()
        // setType(position) is what tells pages 1 and 2 apart, since both receive the same meteo
        // data.
        chartFragment.setType(position)
        when(position) {
            0 -> {
                chartFragment.setData(ndviData)
            }
            1 -> {
                chartFragment.setData(meteoHistoryData)
            }
            2 -> {
                chartFragment.setData(meteoHistoryData)
            }
        }
        return chartFragment
    }

    override fun getItemCount() = 3

    /**
     * Because containsItem accepts only current ids, bumping page 0 from 1 to 2 makes the old
     * fragment's id unknown, so the pager drops it and calls createFragment(0) again. The ids
     * start a million apart so that repeated bumps on one page do not reach another page's id.
     */
    override fun getItemId(position: Int): Long = itemsIds[position]

    override fun containsItem(itemId: Long): Boolean = itemsIds.contains(itemId)

    private fun loadNdviData() {
        val year = AgrohistoryApp.currentUser.currentYear
        // Nothing is loaded when there is no cropfield or featureId.
        cropfield?.featureId?.let { featureId ->
            val from = "${year}-01-01"
            val to = "${year}-12-31"
            NdviData.fromDb(featureId, from, to, parentFragment.viewLifecycleOwner, {
                ndviData = it
                itemsIds[0]++
                notifyItemChanged(0)
            })
        }
    }

    private fun loadMeteoHistoryData() {
        val year = AgrohistoryApp.currentUser.currentYear
        cropfield?.featureId?.let { featureId ->
            val from = "${year}-01-01"
            // The meteo range ends on the first day of the next year, for example "2024-01-01" for
            // 2023.
            val to = "${year+1}-01-01"
            MeteoHistoryData.fromDb(featureId, from, to, parentFragment.viewLifecycleOwner, {
                meteoHistoryData = it
                itemsIds[1]++
                itemsIds[2]++
                notifyItemChanged(1)
                notifyItemChanged(2)
            })
        }
    }
}
