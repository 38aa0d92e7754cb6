/*
 * Shows the current user's suboperations whose dates fall in a chosen range, which starts as the
 * last seven days through today. onCreateView hosts a Compose screen, and onViewCreated runs the
 * first query. Each change to either date stores it and calls refreshDate, which swaps in a new
 * LiveData query held in Compose state. The screen then recomposes and observes the new source.
 * Tapping an item opens a read-only suboperation card through MainActivity.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import java.time.LocalDate
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.util.DateRange
import ru.beltarel.agrohistory.util.toIsoString

class AgroperSuboperationsMineListFragment : Fragment()  {

    /**
     * Both dates are Compose state, so the range picker redraws when a callback assigns them.
     */
    private var startDate by mutableStateOf(LocalDate.now().minusDays(7))
    private var endDate by mutableStateOf(LocalDate.now())
    /**
     * Holding the LiveData in state means replacing it triggers recomposition, and observeAsState
     * subscribes to the new query; the initial empty source keeps the list blank until refreshDate
     * runs.
     */
    private var suboperationsLiveData: LiveData<List<SubOperation>> by mutableStateOf(MutableLiveData(emptyList()))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed along with the fragment's view lifecycle, not when the
            // view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SuboperationsMineListScreen()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first query runs only once the view exists.
        refreshDate()
    }

    private fun refreshDate() {
        val startDateString = startDate.atStartOfDay().toIsoString()
        // The upper bound is one second before the next day's midnight, so the whole end day is
        // included.
        val endDateString = endDate.plusDays(1).atStartOfDay().minusSeconds(1).toIsoString()
        suboperationsLiveData = AppDb.getInstance().DAO().loadSuboperationsByPerformer(
            AgrohistoryApp.currentUser.userId,
            AgrohistoryApp.currentUser.currentYear,
            AgrohistoryApp.currentUser.currentLayerAsSqlLike,
            startDateString,
            endDateString)
    }

    @Composable
    fun SuboperationsMineListScreen() {
        activity?.title = stringResource(R.string.my_operations)
        AppCompatTheme{
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start)
            {
                DateRange()

                val suboperationsState = suboperationsLiveData.observeAsState()
                // The state is null before the first emission, so an empty list is shown instead.
                val suboperations = suboperationsState.value ?: emptyList()
                SuboperationsList(suboperations) {suboperation->
                    val cropfieldAgroperSuboperationCardFragment = CropfieldAgroperSuboperationCardFragment()
                    // The card must be set to read-only and given its id before it is shown.
                    cropfieldAgroperSuboperationCardFragment.setReadOnlyMode(true)
                    cropfieldAgroperSuboperationCardFragment.setSuboperationId(suboperation.suboperation_id)
                    (activity as? MainActivity)?.setCurrentFragment(cropfieldAgroperSuboperationCardFragment, true, null)
                }
            }
        }
    }

    @Composable
    fun DateRange(){
        DateRange(startDate, endDate, { updatedStartDate ->
            startDate = updatedStartDate
            // The date is assigned first because refreshDate reads the fields.
            refreshDate()
        }, { updatedEndDate ->
            endDate = updatedEndDate
            refreshDate()
        })
    }
}
