/*
 * Supplies a Context-to-View function that returns a detached date-range view.
 */
package ru.beltarel.agrohistory.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import ru.beltarel.agrohistory.R

/** Инфлейтит [View] из R.layout.date_range_layout. */
internal object DateRangeViewFactory : (Context) -> View {
    override fun invoke(context: Context): View {
        val inflater = LayoutInflater.from(context)
        // With no parent, the root's layout params in XML are ignored.
        return inflater.inflate(R.layout.date_range_layout, null, false)
    }
}
