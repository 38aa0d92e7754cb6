/*
 * Builds the Compose body of the operations list screen, reading state from the view model and
 * drawing every piece through composables on the fragment. The view model may be null, and each
 * read of it is null-safe, so a null view model hides the filters and hands null to the date range
 * and lists. A saveable by-type flag chooses which list is shown. A floating button overlays the
 * bottom-end corner to open a new card.
 */
package ru.beltarel.agrohistory.frg.agroper

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

internal class AgroperListScreenContent(
    private val vm: AgroperListFragment.AgroperListFragmentViewModel?,
    private val fragment: AgroperListFragment
) {
    @Composable
    operator fun invoke() {
        val vm = vm
        Box {
            Column(modifier = Modifier.fillMaxWidth()) {
                val configuration = LocalConfiguration.current
                // rememberSaveable keeps the toggle across configuration changes such as rotation,
                // which also switches the layout below; it starts false, so the plain list shows
                // first.
                var isByType by rememberSaveable { mutableStateOf(false) }
                // Filters appear only when filtersIsActive is exactly true; false or a null view
                // model hides them.
                if (vm?.filtersIsActive == true) fragment.Filters()
                // Landscape puts the date range and checkbox side by side with space between;
                // portrait stacks them.
                if (configuration.orientation == ORIENTATION_LANDSCAPE) {
                    Row(
                        modifier = Modifier
                            .padding(8.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The date range is hidden for a cropfield's list; with a null view model
                        // cropfieldId reads null, so the range shows and receives null.
                        if (vm?.cropfieldId == null) {
                            fragment.DateRange(vm)
                        }

                        fragment.ByTypeCheckBox(
                            isChecked = isByType,
                        ) {
                            isByType = it
                        }
                    }
                } else {
                    Column(modifier = Modifier.padding(8.dp)) {
                        // Same rule as the landscape branch; change both together.
                        if (vm?.cropfieldId == null) {
                            fragment.DateRange(vm)
                        }

                        fragment.ByTypeCheckBox(
                            isChecked = isByType,
                        ) {
                            isByType = it
                        }

                    }
                }
                // Unchecked shows the flow-backed list; checked shows the grouped list built from
                // agropersList.
                if (!isByType) {
                    fragment.AgroperList(vm?.agropersFlow)
                } else {
                    fragment.AgroperByTypeList(vm?.agropersList)
                }
            }

            // Aligned to the outer Box's bottom-end corner, so the button floats over the list
            // with a 16dp inset.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),

                ) {
                FloatingActionButton(
                    modifier = Modifier.size(56.dp),
                    shape = CircleShape,
                    onClick = {
                        // Opens a new operation's card, for the list's cropfield if there is one.
                        OpenCardAction(vm, fragment).invoke()
                    },
                ) {
                    ComposableSingletonsAgroperListFragment.addIcon()
                }
            }
        }
    }
}
