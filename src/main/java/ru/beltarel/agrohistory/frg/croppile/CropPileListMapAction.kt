/*
 * Switches the shared map manager into crop-pile mode using the list's current paged data, then
 * shows the map fragment on the MainActivity. The map state is captured before the mode change and
 * handed to the activity with the fragment.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.fragment.app.Fragment
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeCropPiles

internal class CropPileListMapAction(
    private val vm: CropPileListViewModel,
    private val listFragment: CropPileListFragment
) : () -> Unit
{
    override fun invoke() {
        // Does nothing while the view model has no live data.
        vm.cropPilesLiveData?.let { listPager ->
            val state = AgrohistoryApp.mapManager.state
            AgrohistoryApp.mapManager.doChangeMode(MapModeCropPiles(listPager, null))
            val activity = listFragment.activity as MainActivity?
            activity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get() as Fragment, true, state)
        }
    }
}
