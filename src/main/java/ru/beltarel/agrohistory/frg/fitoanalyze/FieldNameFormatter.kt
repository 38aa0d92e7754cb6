/*
 * Maps a crop field to its formattedName, for use wherever a (CropfieldWithStyleSimple) ->
 * CharSequence function is expected.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

internal object FieldNameFormatter : (CropfieldWithStyleSimple) -> CharSequence {
    override fun invoke(it: CropfieldWithStyleSimple): CharSequence {
        return it.formattedName
    }
}
