/*
 * Shows the directories menu as a Compose screen inside a Fragment. The view model exposes
 * LiveData counts for diseases, vermin, weeds and stocks. The screen observes them and draws one
 * clickable row per directory, with an icon and a divider after it. Tapping a row passes a
 * controller name string to vm.openDirectoryList. The stocks row is drawn only when
 * Stock.pageEnabled() is true, and its count is filtered against the current user's layers.
 */
package ru.beltarel.agrohistory.frg.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Stock

class DirectoriesMenuFragment : Fragment() {
    private val vm: DirectoriesMenuViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The activity title is set each time the view is created, and the call is skipped when
        // the fragment has no activity.
        activity?.title = AgrohistoryApp.getStringRes(R.string.menuDir)

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, so it
            // follows the fragment's view lifecycle rather than the fragment instance.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent { DirectoriesMenuScreen(vm) }
        }
    }

    @Composable
    fun DirectoriesMenuScreen(vm: DirectoriesMenuViewModel) {
        // observeAsState has no initial value here, so each state holds null until its LiveData
        // emits, and the rows below then show 0 through the ?: 0 fallbacks.
        val diseaseCount = vm.diseaseCount.observeAsState()
        val verminCount = vm.verminCount.observeAsState()
        val weedCount = vm.weedCount.observeAsState()
        val stocksCount = vm.stocksCount.observeAsState()

        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ListItem(
                stringResource(R.string.diseases, diseaseCount.value ?: 0),
                painterResource(R.drawable.tree_plant_disease)
            ) {
                // The string passed here selects which directory list openDirectoryList opens, so
                // it must match the name the view model expects.
                vm.openDirectoryList("DiseasesController")
            }
            Divider()
            ListItem(
                stringResource(R.string.vermins, verminCount.value ?: 0),
                painterResource(R.drawable.bug_pest_vermin)
            ) {
                vm.openDirectoryList("VerminController")
            }
            Divider()
            ListItem(
                stringResource(R.string.weeds, weedCount.value ?: 0),
                painterResource(R.drawable.grass_weed)
            ) {
                vm.openDirectoryList("WeedsController")
            }
            Divider()
            // When pageEnabled is false, both the stocks row and its trailing divider are left out
            // of the layout.
            if (Stock.pageEnabled()) {
                // Count only stocks bound to a layer visible to the user, or bound to no layer at all
                ListItem(
                    stringResource(R.string.stocks, stocksCount.value?.filter { s ->
                        s.layers.map { id ->
                            if (AgrohistoryApp.currentUser.particularLayerSelected()) {
                                // With a particular layer selected, a stock matches only if one of
                                // its layer ids equals the current layer id. For example, layers
                                // [3, 7] with current layer 7 count, while [3] does not.
                                AgrohistoryApp.currentUser.currentLayerId == id
                            } else {
                                // Without a selected layer, a stock matches if any of its layer
                                // ids appears among the user's layers. Stocks with an empty layer
                                // list are counted either way, and a null list gives 0.
                                AgrohistoryApp.currentUser.layers.map { it.layerId }.contains(id)
                            }
                        }.contains(true) || s.layers.isEmpty()
                    }?.size ?: 0),
                    painterResource(R.drawable.ic_stocks_directory)
                ) {
                    vm.openDirectoryList("StocksController")
                }
                Divider()
            }
        }
    }

    @Composable
    private fun ListItem(
        title: String,
        icon: Painter,
        onClick: () -> Unit
    ) {
        // Padding is applied before clickable, so the outer 16dp and 8dp margins lie outside the
        // tappable area.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colorResource(R.color.textColorDark),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Image(
                painter = icon,
                contentDescription = "",
                modifier = Modifier.size(56.dp)
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DirectoriesMenuFragment {
            return DirectoriesMenuFragment()
        }
    }

}
