/*
 * Wraps a Seed as a never-deleted "_seedsFull" entry whose name reads "variety (seed)", e.g. "A
 * (B)", or "? (B)" without a variety.
 */
package ru.beltarel.agrohistory.obj

import android.text.TextUtils

/**
 * семена в составе остальных справочников
 */
class DirectorySeedItem(
    seed: Seed
) : DirectoryItem(
    seed.id,
    "_seedsFull",
    TextUtils.concat(seed.variety?.formattedName ?: "?", " (${seed.formattedName})").toString(),
    seed.clientId,
    seed.code1C,
    false
) {
    val seedInfo: Seed = seed

    /**
     * Unit comes from the wrapped seed, not the kilogram default.
     */
    override fun getUnitName(): String = seedInfo.unitName
}
