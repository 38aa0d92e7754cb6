/*
 * Wraps a Fertilizer as a directory entry under DIR_FERTILIZER_FULL, keeping the source object and
 * taking its unit name from it.
 */
package ru.beltarel.agrohistory.obj

class DirectoryFertilizerItem(fertilizer: Fertilizer)
    : DirectoryItem(fertilizer.id, Directory.DIR_FERTILIZER_FULL, fertilizer.name, fertilizer.clientId, fertilizer.code1C) {
    @JvmField
    val fertilizerInfo: Fertilizer = fertilizer

    override fun getUnitName(): String {
        return fertilizerInfo.unitName
    }
}
