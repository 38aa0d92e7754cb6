package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.Recommendation

@Composable
fun CultureRowContent(scope: RowScope, recommendationState: State<Recommendation?>) {
    // A missing recommendation or culture name renders as empty text; the name is converted from
    // spannable form to an annotated string.
    Text(
        text =  spannableStringToAnnotatedString(
            recommendationState.value?.cultureName
                ?: ""
        ),
        modifier = Modifier.padding(end = 16.dp),
        color = colorResource(id = R.color.textColorDark)
    )
}
