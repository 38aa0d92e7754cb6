/*
 * Builds the field-selection row of the crop pile screen: a searchable field spinner that takes
 * the row's free width, followed by an optional location icon. Both parts read the current user's
 * checkGps flag. With GPS checking on, the spinner is locked, and the icon shows only while no
 * field has been detected automatically.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

internal class CropPileFragmentFieldRowContent(
    private val model: CropPileViewModel,
    private val fragment: CropPileFragment
): @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Row(
            modifier = Modifier.padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            SearchableSpinnerComposable(
                modifier = Modifier
                    .weight(1f),
                enabled = !AgrohistoryApp.currentUser.checkGps,
                update = FieldSpinnerInit(fragment, model)
            )
            // The icon needs a selected field. With checkGps on, it also needs detectedField to be
            // null: for example, checkGps true with no detected field shows it, while checkGps
            // true with a detected field hides it.
            if (model.selectedFieldId != null && (model.detectedField == null || !AgrohistoryApp.currentUser.checkGps)) {
                // A 48dp box with 8dp padding leaves a 32dp glyph, and a click runs
                // FieldRowOpenMap built from the view model.
                Icon(
                    painter = painterResource(id = R.drawable.ic_my_location_black_24dp),
                    contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .padding(8.dp)
                        .zIndex(1f)
                        .clickable(onClick = FieldRowOpenMap(model))
                    ,
                    tint = colorResource(id = R.color.colorAccent)
                )
            }
        }
    }

}
