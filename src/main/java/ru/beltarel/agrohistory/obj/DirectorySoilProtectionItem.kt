/*
 * Wraps a SoilProtection as a never-deleted "_pppFull" entry, reusing its id, name, client and 1C
 * code.
 */
package ru.beltarel.agrohistory.obj

class DirectorySoilProtectionItem(
    soilProtection: SoilProtection
) : DirectoryItem(
    soilProtection.id,
    "_pppFull",
    soilProtection.name,
    soilProtection.clientId,
    soilProtection.code1C,
    false
) {
    val soilProtectionInfo: SoilProtection = soilProtection

    /**
     * Unit comes from the wrapped SoilProtection, not the kilogram default.
     */
    override fun getUnitName(): String = soilProtectionInfo.unitName
}
