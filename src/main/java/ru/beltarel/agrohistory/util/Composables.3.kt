package ru.beltarel.agrohistory.util

import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ru.beltarel.agrohistory.R
import java.time.LocalDate

@Composable
fun pxToDp(px: Int): Dp {
    // Uses the density of the current composition, so the result follows the screen's scale.
    with(LocalDensity.current) {
        return px.toDp()
    }
}

@Composable
fun DateRange(
    startDate: LocalDate,
    endDate: LocalDate,
    onStartDateChanged: (LocalDate) -> Unit,
    onEndDateChanged: (LocalDate) -> Unit
) {
    // update runs again on each recomposition, so the listeners are re-set to capture the current
    // startDate and endDate, and the texts are refreshed. The layout is inflated only once, in
    // factory.
    AndroidView(factory = { context -> View.inflate(context, R.layout.date_range, null) }, update = { view ->
        val tvDateBeg = view.findViewById<TextView>(R.id.textViewDateBeg)
        val tvDateEnd = view.findViewById<TextView>(R.id.textViewDateEnd)
        tvDateBeg.setOnClickListener {
            DateDialog(
                view.context,
                startDate,
                minimum = 0L,
                maximum = endDate.toEpochMilli()
            ) { (onStartDateChanged(it)) }
        }

        tvDateEnd.setOnClickListener {
            // The end date's lower bound is the current start date, so the end cannot be picked
            // before the start.
            DateDialog(view.context, endDate, minimum = startDate.toEpochMilli(), maximum = 0L) {
                (onEndDateChanged(it))
            }
        }
        tvDateBeg.text = startDate.toDateString()
        tvDateEnd.text = endDate.toDateString()
    })
}


@Composable
fun EntityFieldRow(imageResource: Int?, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .defaultMinSize(minHeight = 56.dp)
            .wrapContentHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (imageResource != null) {
            Image(
                painter = painterResource(id = imageResource),
                contentDescription = "",
                modifier = Modifier.padding(end = 16.dp),
                colorFilter = ColorFilter.tint(colorResource(R.color.iconColor))
            )
        } else {
            // An empty 40dp box holds the icon's place when there is no image.
            Box(
                Modifier.size(40.dp)
            )
        }
        content()
    }
}
