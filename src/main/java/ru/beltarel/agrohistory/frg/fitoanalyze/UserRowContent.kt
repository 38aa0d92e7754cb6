/*
 * RowScope composable that shows the user's formatted full name, converted from a spannable string
 * to an AnnotatedString. The text is vertically centred in the row, with dark text at 16sp.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp

import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.User

internal class UserRowContent(
    private val user: User?
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = spannableStringToAnnotatedString(
                user?.formattedFullName ?: "John Doe"
            ),
            modifier = Modifier.align(Alignment.CenterVertically),
            color = colorResource(id = R.color.textColorDark),
            fontSize = 16.sp
        )
    }
}
