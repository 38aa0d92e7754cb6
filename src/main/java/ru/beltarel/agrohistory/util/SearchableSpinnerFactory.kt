/*
 * Each call builds a new, fully configured spinner, reading its strings, colors and drawables
 * through the given context's resources and theme, so the result follows that context's theme.
 */
package ru.beltarel.agrohistory.util

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.R

/** Creates a SearchableSpinner styled with the app's strings and colors, in dialog mode. */
internal object SearchableSpinnerFactory : (Context) -> SearchableSpinner {
    override fun invoke(context: Context): SearchableSpinner {
        return SearchableSpinner(context).apply {
            mBordersSize = U.dp2px(2F).roundToInt()
            mDismissButtonText = context.getString(R.string.button_close)
            mClearButtonText = context.getString(R.string.button_clear)
            mListDividerSize = U.dp2px(0.5F).roundToInt()
            // The divider drawable comes from a color resource, so the divider is drawn as a solid
            // color in the light text color.
            mListItemDivider = ResourcesCompat.getDrawable(
                context.resources, R.color.textColorLight, context.theme
            )
            mNoItemsFoundText = context.getString(R.string.no_items_found)
            mRevealViewBackgroundColor = Color.Transparent.toArgb()
            mSearchHintText = context.getString(R.string.search)
            // The search field combines a platform background color, a white hint and the app's
            // dark text color.
            mEditViewBackgroundColor = ResourcesCompat.getColor(
                context.resources, android.R.color.secondary_text_dark, context.theme
            )
            mEditViewHintColor = ResourcesCompat.getColor(
                context.resources, android.R.color.white, context.theme
            )
            mEditViewTextColor = ResourcesCompat.getColor(
                context.resources, R.color.textColorDark, context.theme
            )
            // Borders are turned on here and use the width set above.
            mShowBorders = true
            setDialogMode(true)
        }
    }
}
