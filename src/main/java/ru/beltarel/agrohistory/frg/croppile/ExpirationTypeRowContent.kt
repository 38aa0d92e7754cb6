/*
 * Draws the expiration type dropdown: labels come from types, the shown index from
 * vm.expirationType, and picks go back through ExpirationTypeSetter.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.SpinnerComposable

class ExpirationTypeRowContent(
    private val types: Array<String>,
    private val vm: CropPileViewModel,
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        // The number in vm.expirationType is used directly as a position in types.
        SpinnerComposable(
            values = types,
            currentIndex = vm.expirationType,
            label = stringResource(R.string.expiration_type),
            itemColor = ExpirationTypeColorProvider,
            onItemSelected = ExpirationTypeSetter(vm),
        )
    }
}
