/*
 * Shows a long toast with the crop field fetch error message in the fragment's context.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.widget.Toast
import ru.beltarel.agrohistory.R

internal fun showFetchError(fragment: CropfieldCardFragment) {
    Toast.makeText(fragment.context, R.string.cropfield_fetch_error, Toast.LENGTH_LONG).show()
}
